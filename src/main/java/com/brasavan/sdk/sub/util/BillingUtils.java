package com.brasavan.sdk.sub.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BillingUtils {
	/**
	* check whether is owned subscription
	*
	* @param inventory to query
	* @return true if owned subscription
	*/
  public static boolean isOwnedSubs(Inventory inventory, Context context) {
    boolean subscibed = isOwnedSubs(inventory);

    boolean debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

    Log.i("IMBA", "According to Inventory, Subscribe state:" + subscibed);

    if(subscibed && PremiumConfig.get(context).isFakeAccount()) {
      Log.i("IMBA", "Fail verified subscription, due to FAKE_ACCOUNT");
      subscibed = false;
    }

    CertificationVerifier certificationVerifier = new CertificationVerifier(context);
    if (!debug && subscibed && !certificationVerifier.isCertVerfied()) {
      Log.i("IMBA", "Fail verified subscription, due to ERROR_SIGNATURE");
      subscibed = false;
    }

    PremiumConfig.get(context).setSubscribed(subscibed);

    return subscibed;
  }

  /**
   * check whether is owned subscription
   *
   * @param inventory to query
   * @return true if owned subscription
   */
  private static boolean isOwnedSubs(Inventory inventory) {
    List<String> list = inventory.getAllOwnedSkus("subs");
    return (null != list) && !list.isEmpty();
  }

  /**
   * get auto renew subscription sku for current owned
   *
   * @param inventory check from
   * @return list of auto-renewing owned sub skus, empty if none
   */
  public static ArrayList<String> getAutoRenewOwnedSkus(Inventory inventory) {
    ArrayList<String> res = new ArrayList<>();
    List<String> list = inventory.getAllOwnedSkus("subs");
    if (null != list && !list.isEmpty()) {
      for (String sku : list) {
        Purchase purchase = inventory.getPurchase(sku);
        if (purchase.isAutoRenewing()) {
          res.add(sku);
        }
      }
    }
    return res;
  }

  /*
   * get active subscribing sku for user's current
   */
  public static String getOwnedSubsSku(Inventory inventory) {
    String sku = "";
    List<String> skus = inventory.getAllOwnedSkus("subs");
    if (null != skus && !skus.isEmpty()) {
      for (String s : skus) {
        Purchase p = inventory.getPurchase(s);
        if (p.isAutoRenewing()) {
          sku = s;
          break;
        }
      }

      if (TextUtils.isEmpty(sku)) sku = skus.get(0);
    }

    return sku;
  }

  /**
   * parse the trial period into days
   *
   * @return days with success; otherwise return 0;
   */
  public static int getFreeTrialPeriod(String period) {
    if (TextUtils.isEmpty(period) || !period.startsWith("P")) return 0;
    Pattern pattern = Pattern.compile("\\d+(D|W|M)");
    Matcher matcher = pattern.matcher(period);
    ArrayList<String> list = new ArrayList<>();
    while (matcher.find()) {
      list.add(matcher.group());
    }

    int days = 0;
    try {
      for (String s : list) {
        int value = Integer.valueOf(s.substring(0, s.length() - 1));
        if (s.endsWith("D")) {
          days += value * 1;
        } else if (s.endsWith("W")) {
          days += value * 7;
        } else if (s.endsWith("M")) {
          days += value * 30;
        }
      }
    } catch (Exception e) {
      days = 0;
    }

    return days;
  }
}
