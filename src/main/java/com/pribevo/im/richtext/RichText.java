/*
 * A one-shot builder. with() creates fresh state, and each setter returns this for chaining.
 * render does the work: it optionally unwraps a lone paragraph, rewrites every img address, and
 * parses with a placeholder image getter. into decides whether that runs now on the calling thread
 * or later from the view's queue.
 */
package com.pribevo.im.richtext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把html显示到TextView：RichText.with(ctx).baseUrl(url).load(html).async(b).tryRemoveAloneP().into(tv)。
 * 相对路径的图片地址按baseUrl补全，图片以占位色块显示；async为true时在TextView的消息队列中设置文字
 */
public class RichText {

    /**
     * Group 1 covers everything up to and including the opening quote, group 2 the address and
     * group 3 the closing quote, so a replacement can rebuild the tag with only the address
     * changed.
     */
    private static final Pattern IMG_SRC = Pattern.compile("(<img[^>]*?src\\s*=\\s*['\"])([^'\"]+)(['\"])");

    private final Context context;
    private String baseUrl = "";
    private String html = "";
    private boolean async;
    private boolean removeAloneP;

    private RichText(Context context) {
        this.context = context;
    }

    public static RichText with(Context context) {
        return new RichText(context);
    }

    public RichText baseUrl(String baseUrl) {
        this.baseUrl = baseUrl == null ? "" : baseUrl;
        return this;
    }

    public RichText load(String html) {
        this.html = html == null ? "" : html;
        return this;
    }

    public RichText async(boolean async) {
        this.async = async;
        return this;
    }

    /**
     * 去掉包住全部内容的唯一一个&lt;p&gt;
     */
    public RichText tryRemoveAloneP() {
        removeAloneP = true;
        return this;
    }

    public void into(final TextView textView) {
        if (async) {
            // Posting defers both render and setText until the view's message queue runs them.
            textView.post(new Runnable() {
                @Override
                public void run() {
                    textView.setText(render());
                }
            });
        } else {
            textView.setText(render());
        }
    }

    Spanned render() {
        String text = html.trim();
        // The paragraph is unwrapped only when no other "<p" appears after the first character.
        // "<p>a</p>" becomes "a", but "<p>a</p><p>b</p>" stays, and so does text containing a
        // <pre> tag. The offsets 3 and 4 strip exactly "<p>" and "</p>".
        if (removeAloneP && text.startsWith("<p>") && text.endsWith("</p>") && text.indexOf("<p", 1) < 0) {
            text = text.substring(3, text.length() - 4);
        }
        Matcher m = IMG_SRC.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String src = m.group(2);
            if (!src.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
                src = baseUrl + src;
            }
            // quoteReplacement makes any $ or \ in the address literal rather than a group
            // reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + src + m.group(3)));
        }
        m.appendTail(sb);
        // The placeholder is a 20 dp square. The getter ignores the image source, so the rewritten
        // addresses only matter to the resulting spans.
        final int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        return Html.fromHtml(sb.toString(), new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable d = new ColorDrawable(Color.LTGRAY);
                d.setBounds(0, 0, size, size);
                return d;
            }
        }, null);
    }
}
