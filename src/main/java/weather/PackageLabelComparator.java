/*
 * Orders ResolveInfo entries alphabetically by their labels.
 */
package weather;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Comparator;

/* Compares two ResolveInfo objects by their loaded label. */
public final class PackageLabelComparator implements Comparator {
    public final Context context;

    public PackageLabelComparator(Context context) {
        this.context = context;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        ResolveInfo resolveInfo = (ResolveInfo) obj;
        ResolveInfo resolveInfo2 = (ResolveInfo) obj2;
        PackageManager packageManager = this.context.getPackageManager();
        // Both labels are loaded afresh on each comparison. String.compareTo orders by character
        // code, so uppercase sorts before lowercase.
        return resolveInfo.loadLabel(packageManager).toString().compareTo(resolveInfo2.loadLabel(packageManager).toString());
    }
}
