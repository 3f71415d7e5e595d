/*
 * Picks a card background drawable for a bank by matching its name against keyword lists read from
 * string array resources. The six lists are checked in a fixed order, red, blue, green, pure
 * green, orange, purple, and the first list holding a keyword contained in the name sets the
 * background; when none matches, red is used. setBankBackground and setBankBackgroundCompat reach
 * the same result with different loop styles, and loadBankImage hands image loading to
 * ImageLoader.
 */
package com.oplus.pay.bank.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.oplus.pay.R;
import com.oplus.pay.basic.AppContext;
import com.oplus.pay.basic.util.ui.ImageLoader;

public class BankBackgroundUtils {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * All six arrays are read once, when the class is first loaded, from the global application
     * context, so AppContext must already hold a context before any method here runs; later
     * resource changes are not seen.
     */
    private static String[] redBanks = AppContext.getGlobalContext().getResources().getStringArray(R.array.bank_red);
    private static String[] blueBanks = AppContext.getGlobalContext().getResources().getStringArray(R.array.bank_blue);
    private static String[] greenBanks = AppContext.getGlobalContext().getResources().getStringArray(R.array.bank_green);
    private static String[] greenPureBanks = AppContext.getGlobalContext().getResources().getStringArray(R.array.bank_green_pure);
    private static String[] orangeBanks = AppContext.getGlobalContext().getResources().getStringArray(R.array.bank_orange);
    private static String[] purpleBanks = AppContext.getGlobalContext().getResources().getStringArray(R.array.bank_purple);

    /**
     * Colours the view by substring match: for example, if no red keyword occurs in the name but a
     * blue keyword does, the view gets the blue drawable even when a later list would also match.
     */
    public static void setBankBackground(String bankName, View view) {
        // A null or empty bankName or a null view makes the call a no-op, so the view keeps
        // whatever background it had.
        if (PatchProxy.proxy(new Object[]{bankName, view}, null, changeQuickRedirect, true, 1076, new Class[]{String.class, View.class}, Void.TYPE).isSupported || TextUtils.isEmpty(bankName) || view == null) {
            return;
        }
        String[] redList = redBanks;
        boolean matched = false;
        // matched carries the outcome from one list to the next; each later block runs only while
        // it is still false, which is what lets list order settle names that match several lists.
        if (redList != null) {
            int length = redList.length;
            boolean found = false;
            int index = 0;
            while (true) {
                if (index >= length) {
                    matched = found;
                    break;
                }
                String keyword = redBanks[index];
                // Empty keywords are skipped because every string contains the empty string, so
                // one blank resource entry would otherwise match every bank name. Matching is case
                // sensitive, as String.contains is.
                if (!TextUtils.isEmpty(keyword) && bankName.contains(keyword)) {
                    view.setBackgroundResource(R.drawable.opay_channel_bank_bank_bg_red);
                    matched = true;
                    break;
                }
                index++;
                found = false;
            }
        }
        String[] blueList = blueBanks;
        // Reached only when no red keyword matched; a null array skips its list instead of
        // failing.
        if (blueList != null && !matched) {
            int length = blueList.length;
            int index = 0;
            while (true) {
                if (index >= length) {
                    break;
                }
                String keyword = blueBanks[index];
                if (!TextUtils.isEmpty(keyword) && bankName.contains(keyword)) {
                    view.setBackgroundResource(R.drawable.opay_channel_bank_bank_bg_blue);
                    matched = true;
                    break;
                }
                index++;
            }
        }
        String[] greenList = greenBanks;
        // Same scan for green; a name matching both green and a later list stays green.
        if (greenList != null && !matched) {
            int length = greenList.length;
            int index = 0;
            while (true) {
                if (index >= length) {
                    break;
                }
                String keyword = greenBanks[index];
                if (!TextUtils.isEmpty(keyword) && bankName.contains(keyword)) {
                    view.setBackgroundResource(R.drawable.opay_channel_bank_bank_bg_green);
                    matched = true;
                    break;
                }
                index++;
            }
        }
        String[] greenPureList = greenPureBanks;
        // Pure green is checked after plain green, so a name containing keywords from both gets
        // the plain green drawable.
        if (greenPureList != null && !matched) {
            int length = greenPureList.length;
            int index = 0;
            while (true) {
                if (index >= length) {
                    break;
                }
                String keyword = greenPureBanks[index];
                if (!TextUtils.isEmpty(keyword) && bankName.contains(keyword)) {
                    view.setBackgroundResource(R.drawable.opay_channel_bank_bank_bg_green_pure);
                    matched = true;
                    break;
                }
                index++;
            }
        }
        String[] orangeList = orangeBanks;
        if (orangeList != null && !matched) {
            int length = orangeList.length;
            int index = 0;
            while (true) {
                if (index >= length) {
                    break;
                }
                String keyword = orangeBanks[index];
                if (!TextUtils.isEmpty(keyword) && bankName.contains(keyword)) {
                    view.setBackgroundResource(R.drawable.opay_channel_bank_bank_bg_orange);
                    matched = true;
                    break;
                }
                index++;
            }
        }
        String[] purpleList = purpleBanks;
        // Purple is the last list; if its scan also finds nothing, matched is still false and the
        // red fallback below applies.
        if (purpleList != null && !matched) {
            int length = purpleList.length;
            int index = 0;
            while (true) {
                if (index >= length) {
                    break;
                }
                String keyword = purpleBanks[index];
                if (!TextUtils.isEmpty(keyword) && bankName.contains(keyword)) {
                    view.setBackgroundResource(R.drawable.opay_channel_bank_bank_bg_purple);
                    matched = true;
                    break;
                }
                index++;
            }
        }
        // Red is the fallback when no color list matches
        if (!matched) {
            view.setBackgroundResource(R.drawable.opay_channel_bank_bank_bg_red);
        }
    }

    /**
     * Produces the same background as setBankBackground, using for-each loops and a per-list found
     * flag copied into matched when each scan ends.
     */
    public static void setBankBackgroundCompat(String bankName, View view) {
        if ((!PatchProxy.proxy(new Object[]{bankName, view}, null, changeQuickRedirect, true, 1077, new Class[]{String.class, View.class}, Void.TYPE).isSupported) && !TextUtils.isEmpty(bankName) && view != null) {
            String[] redList = redBanks;
            boolean matched = false;
            if (redList != null) {
                boolean found = false;
                // Same empty-keyword skip and first-hit break as in setBankBackground.
                for (String keyword : redList) {
                    if (!TextUtils.isEmpty(keyword) && bankName.contains(keyword)) {
                        view.setBackgroundResource(R.drawable.opay_channel_bank_bank_bg_red);
                        found = true;
                        break;
                    }
                }
                // Copied only after the loop, so matched reflects whether this list hit; each
                // later list tests it before scanning.
                matched = found;
            }
            String[] blueList = blueBanks;
            if (blueList != null && !matched) {
                boolean found = false;
                for (String keyword : blueList) {
                    if (!TextUtils.isEmpty(keyword) && bankName.contains(keyword)) {
                        view.setBackgroundResource(R.drawable.opay_channel_bank_bank_bg_blue);
                        found = true;
                        break;
                    }
                }
                // This block runs only while matched is false, so assigning found here cannot
                // clear an earlier match.
                matched = found;
            }
            String[] greenList = greenBanks;
            if (greenList != null && !matched) {
                boolean found = false;
                for (String keyword : greenList) {
                    if (!TextUtils.isEmpty(keyword) && bankName.contains(keyword)) {
                        view.setBackgroundResource(R.drawable.opay_channel_bank_bank_bg_green);
                        found = true;
                        break;
                    }
                }
                matched = found;
            }
            String[] greenPureList = greenPureBanks;
            if (greenPureList != null && !matched) {
                boolean found = false;
                for (String keyword : greenPureList) {
                    if (!TextUtils.isEmpty(keyword) && bankName.contains(keyword)) {
                        view.setBackgroundResource(R.drawable.opay_channel_bank_bank_bg_green_pure);
                        found = true;
                        break;
                    }
                }
                matched = found;
            }
            String[] orangeList = orangeBanks;
            if (orangeList != null && !matched) {
                boolean found = false;
                for (String keyword : orangeList) {
                    if (!TextUtils.isEmpty(keyword) && bankName.contains(keyword)) {
                        view.setBackgroundResource(R.drawable.opay_channel_bank_bank_bg_orange);
                        found = true;
                        break;
                    }
                }
                matched = found;
            }
            String[] purpleList = purpleBanks;
            // Unlike the lists above, purple sets matched directly inside the loop; the outcome is
            // the same.
            if (purpleList != null && !matched) {
                for (String keyword : purpleList) {
                    if (!TextUtils.isEmpty(keyword) && bankName.contains(keyword)) {
                        view.setBackgroundResource(R.drawable.opay_channel_bank_bank_bg_purple);
                        matched = true;
                        break;
                    }
                }
            }
            // Red is the fallback when no color list matches
            if (!matched) {
                view.setBackgroundResource(R.drawable.opay_channel_bank_bank_bg_red);
            }
        }
    }

    /**
     * Loads the image at url into the view through ImageLoader.loadRoundedImage with a fixed 50
     * and the given placeholder; handling of the url is left to ImageLoader.
     */
    public static void loadBankImage(ImageView imageView, String url, int placeholder) {
        if (!PatchProxy.proxy(new Object[]{imageView, url, new Integer(placeholder)}, null, changeQuickRedirect, true, 1079, new Class[]{ImageView.class, String.class, Integer.TYPE}, Void.TYPE).isSupported) {
            ImageLoader.loadRoundedImage(imageView, url, 50, placeholder);
        }
    }
}
