/*
 * The privacy guidance screen. Its layout, a text and an agree button, is built in code. The
 * user's choice goes to the VerifyModel singleton: agreeing calls faceVerifyStartAction, and Back
 * calls faceVerifyBackAction.
 */
package com.chuanglan.sdk.face.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chuanglan.sdk.face.model.VerifyModel;

/**
 * The privacy guidance screen: agreeing starts the verification, going back cancels it.
 */
public class GuidanceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 24 dp to pixels; a display density of 2.0 gives 48 px of padding on each side.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(this);
        text.setText("人脸识别将使用相机采集您的面部图像，仅用于本次身份核验。继续即表示您同意相关隐私协议。");
        Button agree = new Button(this);
        agree.setText("同意并继续");
        // The start call runs before finish, so the screen closes only after faceVerifyStartAction
        // returns.
        agree.setOnClickListener(view -> {
            VerifyModel.getInstance().faceVerifyStartAction();
            finish();
        });
        layout.addView(text);
        layout.addView(agree);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        // The cancel call runs before super.onBackPressed, which is what finishes this activity.
        VerifyModel.getInstance().faceVerifyBackAction();
        super.onBackPressed();
    }
}
