/*
 * Reports an opened door by filling R.string.door_opened with the timestamp extra and showing it
 * in the shared result layout.
 */
package brameza.commerce.views;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import brameza.commerce.R;

public class OpenDoorSucActivity extends BaseActivity {
    @BindView(R.id.result_text)
    TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        ButterKnife.bind(this);
        // The timestamp extra is the single format argument of door_opened.
        resultText.setText(getString(R.string.door_opened, getIntent().getStringExtra("timestamp")));
    }
}
