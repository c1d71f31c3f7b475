package unnamed;

import android.net.Uri;
import android.text.Layout;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.LinkResolverDef;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.core.spans.HeadingSpan;

/**
 * Markwon plugin for in-document links: a click on "#anchor" finds the heading whose text gives
 * that anchor and hands its top offset in the TextView to the ScrollTo callback. Any other link
 * is opened as before.
 */
public class AnchorHeadingPlugin extends AbstractMarkwonPlugin {

    public interface ScrollTo {
        void scrollTo(TextView textView, int top);
    }

    private final ScrollTo scrollTo;

    public AnchorHeadingPlugin(ScrollTo scrollTo) {
        this.scrollTo = scrollTo;
    }

    /**
     * Anchor of a heading as markdown hosts make it: lower case, punctuation dropped, white space
     * turned into "-".
     */
    public static String createAnchor(CharSequence content) {
        return content.toString().trim().toLowerCase(Locale.ROOT)
                .replaceAll("[^\\p{L}\\p{N}\\s_-]", "")
                .replaceAll("\\s", "-");
    }

    @Override
    public void configureConfiguration(MarkwonConfiguration.Builder builder) {
        builder.linkResolver(new LinkResolverDef() {
            @Override
            public void resolve(View view, String link) {
                if (link.startsWith("#") && view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
                    TextView textView = (TextView) view;
                    Spanned spanned = (Spanned) textView.getText();
                    String anchor = createAnchor(Uri.decode(link.substring(1)));
                    for (HeadingSpan span : spanned.getSpans(0, spanned.length(), HeadingSpan.class)) {
                        int start = spanned.getSpanStart(span);
                        if (anchor.equals(createAnchor(spanned.subSequence(start, spanned.getSpanEnd(span))))) {
                            Layout layout = textView.getLayout();
                            scrollTo.scrollTo(textView, layout == null ? 0 : layout.getLineTop(layout.getLineForOffset(start)));
                            return;
                        }
                    }
                    return;
                }
                super.resolve(view, link);
            }
        });
    }
}
