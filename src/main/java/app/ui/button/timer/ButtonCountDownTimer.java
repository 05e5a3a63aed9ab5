package app.ui.button.timer;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 按钮倒计时：计时期间按钮不可用并显示剩余秒数，结束后恢复原文字并重新可用。
 */
public class ButtonCountDownTimer extends CountDownTimer {

    private final Button button;
    private final CharSequence originalText;

    /**
     * @param millisInFuture 倒计时总时长（毫秒）
     * @param countDownInterval 每次刷新的间隔（毫秒）
     */
    public ButtonCountDownTimer(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.originalText = button.getText();
        button.setEnabled(false);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setText((millisUntilFinished + 999) / 1000 + "秒后重发");
    }

    @Override
    public void onFinish() {
        button.setText(originalText);
        button.setEnabled(true);
    }
}
