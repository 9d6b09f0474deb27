/*
 * Robolectric tests of how AttachmentActivity turns a share intent into a mail compose request.
 * Each test builds the activity from a share intent, then takes the next activity it started. It
 * checks the mailto URI, the jsonData list of attachments and whether the activity finished.
 */
package air.kukulive.mailbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AttachmentActivityTest {
    /**
     * setup() runs the activity through create, start and resume, so the share intent has already
     * been handled when get() returns.
     */
    private AttachmentActivity share(Intent intent) {
        return Robolectric.buildActivity(AttachmentActivity.class, intent).setup().get();
    }

    /**
     * jsonData is a JSON array with one object per attachment, each holding an action and a uri.
     */
    private static String attachmentUri(Intent forwarded, int index) throws Exception {
        return new JSONArray(forwarded.getStringExtra("jsonData")).getJSONObject(index).getString("uri");
    }

    @Test
    public void shareStartsMailComposeWithAttachmentAndFinishes() throws Exception {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_EMAIL, new String[] {"a@example.com"})
                .putExtra(Intent.EXTRA_SUBJECT, "Hi there")
                .putExtra(Intent.EXTRA_TEXT, "body & more")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/1"));
        AttachmentActivity activity = share(intent);

        Intent forwarded = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, forwarded.getAction());
        assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());
        // Subject and body are form-encoded: the space in "Hi there" becomes + and the & in the
        // body becomes %26, so the body cannot split the query into extra parameters.
        assertEquals("mailto:a@example.com?subject=Hi+there&body=body+%26+more", forwarded.getDataString());
        JSONArray json = new JSONArray(forwarded.getStringExtra("jsonData"));
        assertEquals(1, json.length());
        assertEquals("attachment_uri", json.getJSONObject(0).getString("action"));
        assertEquals("content://media/1", attachmentUri(forwarded, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void singleAddressOrTextAloneWithoutAttachment() {
        Intent single = new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_EMAIL, "b@example.com")
                .putExtra(Intent.EXTRA_SUBJECT, "S");
        Intent forwarded = shadowOf(share(single)).getNextStartedActivity();
        // A lone address string counts like a one-entry array. With no text the body is still
        // present but empty, and with no stream no jsonData extra is added.
        assertEquals("mailto:b@example.com?subject=S&body=", forwarded.getDataString());
        assertFalse(forwarded.hasExtra("jsonData"));

        // Without an address the subject is dropped.
        Intent textOnly = new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_SUBJECT, "S")
                .putExtra(Intent.EXTRA_TEXT, "see this");
        forwarded = shadowOf(share(textOnly)).getNextStartedActivity();
        assertEquals("mailto:?subject=&body=see+this", forwarded.getDataString());
    }

    @Test
    public void emptyAddressArrayOrNullFirstAddressStillForwards() {
        // An empty array and an array with a null first entry both count as no address; the later
        // entry in the second array is not used.
        for (String[] addresses : new String[][] {{}, {null, "d@example.com"}}) {
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_EMAIL, addresses)
                    .putExtra(Intent.EXTRA_TEXT, "see this");
            AttachmentActivity activity = share(intent);
            assertEquals("mailto:?subject=&body=see+this", shadowOf(activity).getNextStartedActivity().getDataString());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void severalStreamsKeepTheirOrder() throws Exception {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(
                        Uri.parse("content://media/1"), Uri.parse("content://media/2"))));
        Intent forwarded = shadowOf(share(intent)).getNextStartedActivity();
        // With ACTION_SEND_MULTIPLE and no text extras, the data is a bare mailto: with no query,
        // unlike ACTION_SEND, which always adds subject and body.
        assertEquals("mailto:", forwarded.getDataString());
        assertEquals(2, new JSONArray(forwarded.getStringExtra("jsonData")).length());
        // Attachments appear in jsonData in the same order as the stream list.
        assertEquals("content://media/1", attachmentUri(forwarded, 0));
        assertEquals("content://media/2", attachmentUri(forwarded, 1));
    }

    @Test
    public void otherActionStartsNothing() {
        AttachmentActivity activity = share(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:c@example.com")));
        // Any other action is left alone: nothing is started and the activity stays open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
