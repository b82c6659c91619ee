/*
 * URL link span that is drawn without an underline.
 */
package weather;

import android.text.TextPaint;
import android.text.style.URLSpan;

public final class UnderlinelessUrlSpan extends URLSpan {

    @Override
    public final void updateDrawState(TextPaint tp) {
        super.updateDrawState(tp);
        // This runs after super, which turns underlining on, so this setting wins.
        tp.setUnderlineText(false);
    }

    public UnderlinelessUrlSpan(String url) {
        super(url);
    }
}
