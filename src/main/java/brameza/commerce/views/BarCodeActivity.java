/*
 * Shows one enlarged code taken from its launch intent. A QR built from the qr_code bytes takes
 * precedence, and a Code 128 from code_num is the fallback. The title and code_num extras fill the
 * text views.
 */
package brameza.commerce.views;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import brameza.commerce.R;
import brameza.commerce.utils.BarcodeUtils2;

/** The big QR of "qr_code", else the bar code of "code_num". */
public class BarCodeActivity extends BaseActivity {
    @BindView(R.id.big_code_title)
    TextView title;
    @BindView(R.id.big_code)
    ImageView bigCode;
    @BindView(R.id.big_code_num)
    TextView codeNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_code);
        // Binding must follow setContentView so the @BindView fields find their views.
        ButterKnife.bind(this);
        byte[] qrCode = getIntent().getByteArrayExtra("qr_code");
        String code = getIntent().getStringExtra("code_num");
        title.setText(getIntent().getStringExtra("title"));
        // code_num is shown even when the QR is drawn; a missing extra leaves the view empty.
        codeNum.setText(code);
        if (qrCode != null) {
            // A margin of 1 keeps a one-module quiet zone around the enlarged QR.
            bigCode.setImageBitmap(BarcodeUtils2.createQrBitmap(qrCode, 1));
        } else if (code != null && !code.isEmpty()) {
            // When both extras are absent, or code_num is empty, no image is set and the ImageView
            // keeps its layout default.
            bigCode.setImageBitmap(BarcodeUtils2.createBarBitmap(code));
        }
    }
}
