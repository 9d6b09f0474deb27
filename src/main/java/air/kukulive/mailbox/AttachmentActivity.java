/*
 * Handles share intents (single or multiple send). It builds a mailto URI from any shared address,
 * subject and text, with the subject and body URL-encoded. Each shared stream URI becomes a JSON
 * object whose action is "attachment_uri". It then starts MainActivity with ACTION_VIEW on that
 * mailto URI, adds the JSON array as the "jsonData" extra when the array is non-empty, and
 * finishes. onCreate and onNewIntent both send the incoming intent to checkInvoke, so a first
 * launch and a reused instance take the same path.
 */
package air.kukulive.mailbox;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttachmentActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Writes nothing unless MainActivity.debugMode is true; the caller still builds the message
     * string before the check.
     */
    public static void trace(String str) {
        if (!MainActivity.debugMode)
            return;
        // ログ表示
        Log.d("MailNow", "trace(): " + str);
    }

    // Invocationチェック
    public void checkInvoke(Intent intent) {
        // 非存在チェック
        if (intent == null) {
            // With no intent, nothing is started and the activity stays open.
            return;
        }
        trace("checkInvoke(): invoke: " + intent);
        String action = intent.getAction();
        // Any other action falls through: nothing is started and the activity is not finished.
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            // データ取得
            Bundle bundle = intent.getExtras();
            trace("checkInvoke(): extras: " + bundle.toString());

            // Stays empty when no usable text is found, so the started URI is then just "mailto:".
            String uri = "";
            JSONArray jsonArray = new JSONArray();

            // テキスト
            String text_mail = "";
            String text_subject = "";
            String text_body = "";
            // Text is read only when EXTRA_EMAIL is an array or a non-empty string, or EXTRA_TEXT
            // is non-empty. An address array wins over a single address string, and only its first
            // entry is used; an empty array or a null first entry gives no address. Without
            // EXTRA_EMAIL, EXTRA_SUBJECT is ignored.
            if (bundle.getCharSequenceArray(Intent.EXTRA_EMAIL) != null
                    || !bundle.getCharSequence(Intent.EXTRA_EMAIL, "").equals("")
                    || !bundle.getCharSequence(Intent.EXTRA_TEXT, "").equals("")) {

                // EXTRA_EMAILが全てnullのケースが存在

                // 統合・判定
                if (bundle.getCharSequenceArray(Intent.EXTRA_EMAIL) != null) {
                    // 配列
                    CharSequence[] text_mails = bundle.getCharSequenceArray(Intent.EXTRA_EMAIL);
                    // For example, {"a@x", "b@x"} gives "a@x", while {} or {null} gives "".
                    CharSequence text_mail2 = text_mails.length > 0 && text_mails[0] != null ? text_mails[0] : "";
                    CharSequence text_subject2 = bundle.getCharSequence(Intent.EXTRA_SUBJECT, "");
                    CharSequence text_body2 = bundle.getCharSequence(Intent.EXTRA_TEXT, "");
                    text_mail = text_mail2.toString();
                    text_subject = text_subject2.toString();
                    text_body = text_body2.toString();
                } else if (!bundle.getCharSequence(Intent.EXTRA_EMAIL, "").equals("")) {
                    // null対応
                    CharSequence text_mail2 = bundle.getCharSequence(Intent.EXTRA_EMAIL, "");
                    CharSequence text_subject2 = bundle.getCharSequence(Intent.EXTRA_SUBJECT, "");
                    CharSequence text_body2 = bundle.getCharSequence(Intent.EXTRA_TEXT, "");
                    text_mail = text_mail2.toString();
                    text_subject = text_subject2.toString();
                    text_body = text_body2.toString();
                } else if (!bundle.getCharSequence(Intent.EXTRA_TEXT, "").equals("")) {
                    // 存在判定
                    CharSequence text_body2 = bundle.getCharSequence(Intent.EXTRA_TEXT, "");
                    text_body = text_body2.toString();
                }

                // URLエンコード
                String text_subject_e = text_subject;
                String text_body_e = text_body;
                // Only the subject and body are encoded; the address goes in as is. For example,
                // address "a@x", subject "Hi there" and body "a&b" give
                // "a@x?subject=Hi+there&body=a%26b", because URLEncoder turns a space into "+".
                if (!text_mail.isEmpty() || !text_subject.isEmpty() || !text_body.isEmpty()) {

                    try {
                        text_subject_e = URLEncoder.encode("" + text_subject.toString(), "UTF-8");
                        text_body_e = URLEncoder.encode("" + text_body.toString(), "UTF-8");
                    } catch (Exception e) {
                        trace("checkInvoke(): URLEncoder: error: " + e);
                    }

                    // 代入
                    uri = text_mail + "?subject=" + text_subject_e + "&body=" + text_body_e;
                }
            }

            // 添付ファイル
            if (bundle.get(Intent.EXTRA_STREAM) != null) {
                if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                    trace("checkInvoke(): 複数ファイル");

                    // Each list entry is written with its toString(), which for a Uri is its
                    // string form.
                    ArrayList<Parcelable> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    for (Parcelable uriParcel : uriList) {
                        try {
                            JSONObject attachmentJson = new JSONObject();
                            attachmentJson.put("action", "attachment_uri");
                            attachmentJson.put("uri", uriParcel.toString());
                            jsonArray.put(attachmentJson);
                        } catch (Exception e) {
                            trace("checkInvoke(): jsonArray: error: " + e);
                        }
                    }
                } else {

                    trace("checkInvoke(): 単ファイル");
                    // The single-send stream extra is cast to Uri, so another Parcelable type
                    // would throw here rather than be added.
                    Uri u = (Uri) bundle.get(Intent.EXTRA_STREAM);

                    try {
                        JSONObject attachmentJson = new JSONObject();
                        attachmentJson.put("action", "attachment_uri");
                        attachmentJson.put("uri", u.toString());
                        jsonArray.put(attachmentJson);
                    } catch (Exception e) {
                        trace("checkInvoke(): jsonArray: error: " + e);
                    }
                }
            } else {
                // STREAM以外は未実装
                trace("checkInvoke(): error: non-supported invoke");
            }

            // 処理委譲
            try {
                Intent intentCalling = new Intent();
                intentCalling.setAction(Intent.ACTION_VIEW);
                // The explicit class name sends the mailto URI to this app's MainActivity and not
                // to an outside mail app.
                intentCalling.setClassName("air.kukulive.mailbox", "air.kukulive.mailbox.MainActivity");
                intentCalling.setData(Uri.parse("mailto:" + uri));
                if (jsonArray.length() > 0)
                    intentCalling.putExtra("jsonData", jsonArray.toString());
                // The JSON array travels as a string, so MainActivity has to parse "jsonData" back
                // into objects.
                startActivity(intentCalling);

                // 戻り値セット＆自activity終了
                setResult(RESULT_OK);
                finish();

            } catch (Exception e) {
                trace("checkInvoke(): error: callingActivity: " + e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        trace("Attachment Activity: onCreate");
        super.onCreate(savedInstanceState);

        // intentチェック
        try {
            // The launch intent goes through onNewIntent, so setIntent and checkInvoke run for it
            // exactly as for later intents. Any exception is only logged.
            onNewIntent(getIntent());
        } catch (Exception e) {
            trace("error: first-get-intent");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        trace("onNewIntent(new)!");
        super.onNewIntent(intent);

        // Stores the newest intent so that getIntent() returns it rather than the launch intent.
        setIntent(intent);
        checkInvoke(intent);
    }
}
