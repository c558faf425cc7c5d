/*
 * Shows a subscription offer dialog and runs its buy, restore and close actions through the
 * inherited billing helper `mHelper`. When an inventory result reaches `OnQueryInventoryFinished`,
 * the activity stores the subscription details and the owned SKU. It then picks the highest-priced
 * plan and refreshes the restore link, buy button and explanation text. Buy starts a subscription
 * purchase, replacing the owned SKU when it differs. The purchase result returns through
 * `onActivityResult` to the helper and then to `OnPurchaseFinished`. Every exit goes through
 * `doFinish`, which sets `RESULT_OK` for callers that used `startActivityForResult`.
 */
package com.brasavan.sdk.sub.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brasavan.sdk.sub.util.BillingUtils;
import com.brasavan.sdk.sub.util.IabHelper;
import com.brasavan.sdk.sub.util.IabResult;
import com.brasavan.sdk.sub.util.Inventory;
import com.brasavan.sdk.sub.util.Purchase;
import com.brasavan.sdk.sub.util.SkuDetails;
import com.bralevex.mobile.ConsentActivity;

import java.util.ArrayList;
import java.util.List;

public class IABDialogActivity extends BaseIabActivity implements View.OnClickListener {
  public static final int RC_REQUEST = 10001;
  /**
   * Starts empty rather than null, so `canDoSubscribe` and `selectSubsPlan` can iterate it before
   * any inventory arrives.
   */
  private List<SkuDetails> skuDetailsList = new ArrayList<>();
  /**
   * Null before the first inventory result. After it, this is an empty string when no subscription
   * is owned, otherwise the first auto-renewing owned SKU or else the first owned one.
   */
  private String currentSubsSku;
  private TextView btnBuy;
  private TextView btnRestore;
  private TextView tvExplain;

  /**
   * Fire-and-forget launch. A non-Activity context has no task to join, so
   * `FLAG_ACTIVITY_NEW_TASK` is added.
   */
  public static void start(Context context, int type, String from) {
    Intent intent = new Intent(context, IABDialogActivity.class);
    intent.putExtra("type", type);
    intent.putExtra("from", from);
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

  /**
   * Only an Activity context can receive the result for `code`; otherwise this falls back to a
   * plain start with the new-task flags.
   */
  public static void start(Context context, int type, String from, int code) {
    Intent intent = new Intent(context, IABDialogActivity.class);
    intent.putExtra("type", type);
    intent.putExtra("from", from);
    if (context instanceof Activity) {
      ((Activity) context).startActivityForResult(intent, code);
    } else {
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId(this, "zimba_iab_dialog"));
    initUI();
  }

  private void initUI() {
    View btnX = findViewById(this, "zimba_dialog_close");
    btnX.setOnClickListener(this);
    // The close button starts invisible and fades in over 500 ms after a 5000 ms delay, so it
    // cannot be seen during the first five seconds.
    btnX.setAlpha(0f);
    btnX.setVisibility(View.VISIBLE);
    btnX.animate().alpha(1f).setDuration(500).setStartDelay(5000);

    btnBuy = findViewById(this, "zimba_quit_buy_btn");
    btnBuy.setOnClickListener(this);

    btnRestore = findViewById(this, "zimba_quit_restore_tv");
    // Underlines the restore label so it reads as a link.
    btnRestore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    btnRestore.getPaint().setAntiAlias(true);
    btnRestore.setOnClickListener(this);

    tvExplain = findViewById(this, "zimba_quit_explain");
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == getId(this, "zimba_quit_buy_btn")) {
      // `selectedSkuDetails` stays null until `selectSubsPlan` sees a non-empty SKU list, so
      // buying before the inventory loads only shows an error toast.
      if (null == selectedSkuDetails) {
        Toast.makeText(this, getStringById(this, "zimba_premium_error_reason"), Toast.LENGTH_LONG).show();
      } else {
        if (canDoSubscribe()) {
          logEventClickBuy();
          String payload = "";
          List<String> oldSkuList = null;
          // Passing the owned SKU lets the purchase replace it. For example, owning "a" and
          // selecting "b" sends ["a"]; owning "b" or nothing sends null.
          if (!TextUtils.isEmpty(currentSubsSku) && !currentSubsSku.equals(selectedSkuDetails.getSku())) {
            oldSkuList = new ArrayList<>();
            oldSkuList.add(currentSubsSku);
          }

          Log.d("IMBA", "Launching purchase flow for subscription.");
          try {
            mHelper.launchPurchaseFlow(this, selectedSkuDetails.getSku(), "subs", oldSkuList, RC_REQUEST, mPurchaseFinishedListener, payload);
          } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e("IMBA", "Error launching purchase flow. Another async operation in progress.");
          }
        }
      }
    } else if (id == getId(this, "zimba_quit_restore_tv")) { //restore
      if (mHelper != null) {
        try {
          // Requests a fresh inventory that also covers the inherited `defSubsSkus` list. If
          // setting up the request throws, the exception is caught and the tap has no visible
          // effect.
          mHelper.queryInventoryAsync(true, null, defSubsSkus, new IabHelper.QueryInventoryFinishedListener() {
            @Override public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
              // The callback can arrive after the helper has been cleared, so it exits without
              // touching the inventory.
              if (mHelper == null) {
                Log.d("IMBA", "Helper is null");
                return;
              }
              if (result.isFailure()) {
                Log.d("IMBA", "Failed to query inventory: " + result);
                return;
              }

              Log.d("IMBA", "Query inventory was successful.");
              // Besides checking ownership, this clears the result for a fake account or for a
              // failed certificate check on a non-debuggable build, and saves the outcome in
              // `PremiumConfig`.
              isPremium = BillingUtils.isOwnedSubs(inventory, IABDialogActivity.this);

              Log.d("IMBA", "Initial inventory query finished; enabling main UI.");

              if (isPremium) {
                Toast.makeText(IABDialogActivity.this, getStringById(IABDialogActivity.this, "zimba_premium_sub_success"), Toast.LENGTH_SHORT).show();
                doFinish();
              }
            }
          });
        } catch (Exception ignored) {
        }
      }
    } else if (id == getId(this, "zimba_dialog_close")) {
      if (!ClickUtils.isJustClick()) {
        doFinish();
      }
    }
  }

  /**
   * Blocks buying the plan already owned, and blocks moving to a plan whose `getSubPeriod` value
   * is lower than the owned plan's. It returns true when nothing is owned, or when the owned SKU
   * is not in `skuDetailsList`.
   */
  private boolean canDoSubscribe() {
    boolean result = true;
    if (!TextUtils.isEmpty(currentSubsSku)) {
      SkuDetails ownedSkuDetails = null;
      for (SkuDetails s : skuDetailsList) {
        if (TextUtils.equals(currentSubsSku, s.getSku())) {
          ownedSkuDetails = s;
          break;
        }
      }

      if (null != ownedSkuDetails && null != selectedSkuDetails) {
        if (TextUtils.equals(ownedSkuDetails.getSku(), selectedSkuDetails.getSku())) {
          Toast.makeText(this, getStringById(this, "zimba_premium_error_current_sub_plan"), Toast.LENGTH_LONG).show();
          result = false;
        } else {
          int selectedPeriod = SkuDetails.getSubPeriod(selectedSkuDetails.getSubscriptionPeriod());
          int ownedPeriod = SkuDetails.getSubPeriod(ownedSkuDetails.getSubscriptionPeriod());
          if (selectedPeriod < ownedPeriod) {
            Toast.makeText(this, getStringById(this, "zimba_premium_error_unable_downgrade"), Toast.LENGTH_LONG).show();
            result = false;
          }
        }
      }
    }

    return result;
  }

  /**
   * Left empty so Back cannot dismiss the dialog. Closing needs the close button, a successful
   * restore or a finished purchase.
   */
  @Override public void onBackPressed() {
  }

  private void doFinish() {
    logEventClose();
    setResult(Activity.RESULT_OK);
    finish();
  }

  @Override public String IabSource() {
    return "dialog";
  }

  /**
   * `handleActivityResult` returns true when it consumed the purchase result. The else branch also
   * runs when `mHelper` is null, so that case only logs.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d("IMBA", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    } else {
      Log.d("IMBA", "onActivityResult handled by IABUtil.");
    }
  }

  @Override public void OnSetupFinished(IabResult result) {
  }

  /**
   * The fields and `isPremium` are assigned before the response check, but the UI is refreshed
   * only when the response code is 0.
   */
  @Override public void OnQueryInventoryFinished(IabResult result, Inventory inventory) {
    skuDetailsList = inventory.getAllSkuDetails("subs");
    currentSubsSku = BillingUtils.getOwnedSubsSku(inventory);
    isPremium = BillingUtils.isOwnedSubs(inventory, this);
    Log.d("IMBA", "User " + (isPremium ? "HAS" : "DOES NOT HAVE") + " subscription.");

    if (result.getResponse() != 0) {
      return;
    }

    inventoryQueryTask(inventory);
  }

  /**
   * Only a subscription purchase shows the success toast and closes the dialog.
   */
  @Override public void OnPurchaseFinished(IabResult result, Purchase purchase) {
    if (purchase.getItemType().equals("subs")) {
      Toast.makeText(this, getStringById(this, "zimba_premium_sub_success"), Toast.LENGTH_SHORT).show();
      doFinish();
    }
  }

  /**
   * `selectSubsPlan` must run before the buy-button and explanation updates, because both read
   * `selectedSkuDetails`.
   */
  public final void inventoryQueryTask(Inventory inventory) {
    updateBtnRestoreState();
    selectSubsPlan();
    updateBtnBuyState();
    updateExplainText();
  }

  /*
   * update selectedSkuDetails with the highest priced plan
   */
  private void selectSubsPlan() {
    // An empty list leaves any earlier selection in place. On ties the earlier entry wins. For
    // example, with prices of 2990000 and 9990000 micros, the second entry is chosen.
    if (!skuDetailsList.isEmpty()) {
      int len = skuDetailsList.size();
      selectedSkuDetails = skuDetailsList.get(0);
      for (int i = 0; i < len; i++) {
        SkuDetails detail = skuDetailsList.get(i);
        if (detail.getPriceAmountMicros() > selectedSkuDetails.getPriceAmountMicros()) {
          selectedSkuDetails = detail;
        }
      }
    }
  }

  private void updateBtnBuyState() {
    if (isPremium) { // show upgrade string
      btnBuy.setText(getStringById(this, "zimba_upgrade_subscription"));
    } else { // show trial days string
      String tryDays = getStringById(this, "zimba_price_none");
      if (null != selectedSkuDetails) {
        // `getFreeTrialPeriod` converts the ISO period to days: "P3D" gives 3, "P1W" gives 7,
        // "P1M" gives 30. An empty or non-"P" value gives 0.
        tryDays = String.valueOf(BillingUtils.getFreeTrialPeriod(selectedSkuDetails.getFreeTrialPeriod()));
      }

      btnBuy.setText(getStringById(this, "zimba_free_trial_for_days", tryDays));
    }
  }

  private void updateBtnRestoreState() {
    btnRestore.setVisibility(isPremium ? View.GONE : View.VISIBLE);
  }

  private void updateExplainText() {
    StringBuilder sb = new StringBuilder();
    if (isPremium) {
      sb.append(getStringById(this, "zimba_premium_explain_upgrade"));
    } else {
      String subPeriod = getStringById(this, "zimba_price_none");
      String subPrice = getStringById(this, "zimba_price_none");
      if (null != selectedSkuDetails) {
        subPrice = selectedSkuDetails.getPrice();
        // Matches ISO 8601 period codes. Any other period keeps the `zimba_price_none` text.
        if ("P1M".equals(selectedSkuDetails.getSubscriptionPeriod())) {
          subPeriod = getStringById(this, "zimba_monthly");
        } else if ("P6M".equals(selectedSkuDetails.getSubscriptionPeriod())) {
          subPeriod = getStringById(this, "zimba_six_monthly");
        } else if ("P3M".equals(selectedSkuDetails.getSubscriptionPeriod())) {
          subPeriod = getStringById(this, "zimba_three_monthly");
        } else if ("P1Y".equals(selectedSkuDetails.getSubscriptionPeriod())) {
          subPeriod = getStringById(this, "zimba_yearly");
        }
      }
      sb.append(getStringById(this, "zimba_premium_explain_price", subPrice, subPeriod));
    }
    sb.append(getStringById(this, "zimba_premium_explain_cancel"));

    String privacyPolicy = getStringById(this, "zimba_privacy_policy");
    sb.append(" ").append(privacyPolicy);
    SpannableString spannableString = new SpannableString(sb.toString());
    // The privacy text is appended last, so the clickable range runs from its start to the end of
    // the text. For example, a 120-character text with a 14-character label gives 106 to 120.
    spannableString.setSpan(new PrivacyPolicySpan(), sb.length() - privacyPolicy.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    tvExplain.setText(spannableString);
  }

  /**
   * An inner class, so `onClick` can use the activity as the context for the privacy policy
   * screen.
   */
  class PrivacyPolicySpan extends ClickableSpan {

    @Override public void onClick(View widget) {
      ConsentActivity.showPrivacyPolicy(IABDialogActivity.this);
    }

    @Override public void updateDrawState(TextPaint ds) {
      super.updateDrawState(ds);
      // Runs after `super.updateDrawState`, so this gray replaces the default link color while the
      // default styling stays.
      ds.setColor(Color.parseColor("#ffb7b7b7"));
    }
  }
}
