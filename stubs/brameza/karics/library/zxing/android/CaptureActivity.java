package brameza.karics.library.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

/** Stand-in for the camera scanner (a device): the text typed, on Done, is returned as "result". */
public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText text = new EditText(this);
        text.setSingleLine();
        text.setHint("Scanned text, then Done");
        text.setOnEditorActionListener((view, actionId, event) -> {
            setResult(RESULT_OK, new Intent().putExtra("result", text.getText().toString()));
            finish();
            return true;
        });
        setContentView(text);
    }
}
