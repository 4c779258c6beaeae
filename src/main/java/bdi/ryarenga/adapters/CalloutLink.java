package bdi.ryarenga.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * A #tag or @name link in a post's text: a tap puts the word, without its first character, under
 * the key and starts the intent.
 */
public class CalloutLink extends ClickableSpan {
    private Context context;
    private Intent intent;
    private String key;

    public CalloutLink(Context context, Intent intent, String key) {
        this.context = context;
        this.intent = intent;
        this.key = key;
    }

    @Override
    public void onClick(View widget) {
        Spanned text = (Spanned) ((TextView) widget).getText();
        String word = text.subSequence(text.getSpanStart(this) + 1, text.getSpanEnd(this)).toString();
        intent.putExtra(key, word);
        context.startActivity(intent);
    }
}
