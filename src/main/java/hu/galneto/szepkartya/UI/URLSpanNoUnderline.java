/*
 * Link span drawn without an underline, plus a helper that replaces each URLSpan in a TextView's
 * text with this type.
 */
package hu.galneto.szepkartya.UI;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

public class URLSpanNoUnderline extends URLSpan {
    public URLSpanNoUnderline(String url) {
        super(url);
    }
    /**
     * Keeps the parent's link styling and only turns underlining off.
     */
    @Override public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
    
    /**
     * Text that is not equal to "" must be a Spannable, or the cast throws. Each span is removed
     * and re-added over the same start and end with the same URL, and the text is set back so the
     * view redraws.
     */
    public static void stripUnderlines(TextView textView) {
        CharSequence s = textView.getText();
        if (!"".equals(s)) {
    	Spannable spannable = (Spannable) s;
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            spannable.setSpan(span, start, end, 0);
        }
        textView.setText(spannable);
        }
    }
}
