/*
 * Tints a menu item's icon with a colour resource.
 */
package u3;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

public class MenuIconTinter {

    public static void tint(Context context, MenuItem menuItem, int colorRes) {
        Drawable icon = menuItem.getIcon();
        if (icon != null) {
            // mutate gives the icon its own state so the tint doesn't spread to other users of the
            // same drawable; SRC_IN keeps the icon's shape and replaces its colour. Items without
            // an icon are left alone.
            icon.mutate().setColorFilter(context.getResources().getColor(colorRes), PorterDuff.Mode.SRC_IN);
            menuItem.setIcon(icon);
        }
    }
}
