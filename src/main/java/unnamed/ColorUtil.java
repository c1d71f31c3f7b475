package unnamed;

import android.content.res.Resources;
import android.util.TypedValue;

import com.valnedor.notification.R;

/**
 * Reads colours from theme attributes.
 */
public class ColorUtil {

    /**
     * The value of a colour attribute in theme. An attribute that points at a colour resource,
     * including a colour state list (its default colour), is resolved through the theme's
     * resources.
     */
    public static int resolveColor(Resources.Theme theme, int attr) {
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(attr, typedValue, true);
        if (typedValue.resourceId != 0) {
            return theme.getResources().getColor(typedValue.resourceId, theme);
        }
        return typedValue.data;
    }

    public static int getAttrColor(Resources.Theme theme, int attr) {
        return resolveColor(theme, attr);
    }

    /**
     * The app's accent colour (colorAccentNew) in theme.
     */
    public static int getThemeColor(Resources.Theme theme) {
        return resolveColor(theme, R.attr.colorAccentNew);
    }
}
