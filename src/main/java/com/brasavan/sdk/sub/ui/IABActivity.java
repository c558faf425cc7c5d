/*
 * Subscription sales screen that shows a feature carousel and feature list, turns subscription SKU
 * details from a billing inventory into selectable price cards, and starts a purchase, upgrade or
 * restore query. onCreate builds the static UI with one disabled placeholder price card. Inventory
 * results arrive either through OnQueryInventoryFinished or through inventoryFinished, which hops
 * across two background threads. Both routes end in inventoryQueryTask, which sets isPremium,
 * rebuilds the cards and refreshes the buy button, restore link and explanation text. The
 * inherited selectedSkuDetails is set by the default yearly pick or by a tap, and it drives the
 * button text, the explanation and what onClick buys.
 */
package com.brasavan.sdk.sub.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasavan.sdk.sub.util.BillingUtils;
import com.brasavan.sdk.sub.util.IabHelper;
import com.brasavan.sdk.sub.util.IabResult;
import com.brasavan.sdk.sub.util.Inventory;
import com.brasavan.sdk.sub.util.PremiumConfig;
import com.brasavan.sdk.sub.util.Purchase;
import com.brasavan.sdk.sub.util.SkuDetails;
import com.brasavan.sdk.sub.view.Banner;
import com.brasavan.sdk.sub.view.BannerLoader;
import com.brasavan.sdk.sub.view.ScaleCenterTransformer;
import com.bralevex.mobile.ConsentActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class IABActivity extends BaseIabActivity implements View.OnClickListener {
    /**
     * Request code passed to launchPurchaseFlow; results carrying it are meant to be consumed by
     * mHelper in onActivityResult before this class looks at them.
     */
    public static final int RC_REQUEST = 10001;

    // 特权项
    private static int featureColumnCount = 1;

    /**
     * Cards for the real SKU details, in the order of skuDetailsList. getViewWidth reads its size
     * to pick each card's scaling pivot, and setSelectedPriceItem indexes into it.
     */
    public List<SubPriceItem> priceItemList = new ArrayList<>();
    private LinearLayout priceLayout;
    private TextView btnRestore;
    private TextView btnBuy;
    private TextView tvExplain;
    private List<SkuDetails> skuDetailsList = new ArrayList<>();
    private String currentSubsSku;
    /**
     * Auto-renewing owned SKUs from the latest inventory, refreshed in OnQueryInventoryFinished
     * and again in inventoryQueryTask when the user is premium.
     */
    private ArrayList<String> ownedSubsList;
    private List<Integer> imageList;
    private List<Integer> featureName;
    private List<Integer> featureDrawable;
    private Banner banner;

    /**
     * Binds each carousel page by decoding the drawable resource id from imageList into a full
     * Bitmap on every bind, inside a fresh ImageView.
     */
    private BannerLoader<Integer, ImageView> bannerLoader = new BannerLoader<Integer, ImageView>() {
        @Override
        public void bindView(Context context, Integer drawableId, ImageView imageView) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public ImageView getView(Context context) {
            return new ImageView(context);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources are looked up by name through the base class helpers, so each name passed here
        // and below must exist in the app's resources.
        setContentView(getLayoutId(this, "zimba_iab_activity"));
        initUI();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("IMBA", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Pass on the activity result to the helper for handling
        if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
            // 256 is the request code onBackPressed uses to open IABDialogActivity. A RESULT_OK
            // from that dialog closes this screen as well.
            if (resultCode == RESULT_OK && requestCode == 256) {
                finish();
            }
        } else {
            Log.d("IMBA", "onActivityResult handled by IABUtil.");
        }
    }

    private void initUI() {
        // Must run before the banner is set up, because it fills imageList, which banner.setData
        // consumes a few lines later.
        initFeatureLayout();

        banner = findViewById(this, "zimba_sub_banner");
        banner.setBannerLoader(bannerLoader);
        banner.setPageTransformer(new ScaleCenterTransformer());
        banner.setData(imageList);
        banner.setOnBannerTouchListener(new Banner.BannerTouchListener() {
            @Override
            public void onTouch() {
                Log.d("IMBA", "banner touched");
            }
        });

        priceLayout = findViewById(this, "zimba_price_layout");


        btnRestore = findViewById(this, "zimba_restore_tv");
        // Underlines the restore link through its paint flags rather than through a span on its
        // text.
        btnRestore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btnRestore.getPaint().setAntiAlias(true);
        btnRestore.setOnClickListener(this);

        btnBuy = findViewById(this, "zimba_buy_btn");
        btnBuy.setOnClickListener(this);

        TextView tvPremiumTitle = findViewById(this, "zimba_premium_feature_title");
        tvPremiumTitle.setText(getStringById(this, "zimba_premium_features"));

        tvExplain = findViewById(this, "zimba_explain");
        // Without LinkMovementMethod the PrivacyPolicySpan added in updateExplainText would draw
        // but never receive clicks.
        tvExplain.setMovementMethod(LinkMovementMethod.getInstance());

        View ivClose = findViewById(this, "zimba_close_iv");
        ivClose.setOnClickListener(this);

        // The close button starts fully transparent and fades in over 500 ms after a 5000 ms
        // delay, so it appears about 5.5 s after the UI is built.
        ivClose.setAlpha(0.0f);
        ivClose.setVisibility(View.VISIBLE);
        ivClose.animate().alpha(1.0f).setDuration(500).setStartDelay(5000);

        // Runs last because it calls updateBtnBuyState, updateBtnRestoreState and
        // updateExplainText, which need btnBuy, btnRestore and tvExplain already found.
        initPriceLayout();
    }

    private void initFeatureLayout() {

        // The three lists are parallel: FeatureAdapter takes its count from featureDrawable and
        // reads featureName at the same position, so both must keep the same length (four here).
        imageList = new ArrayList<Integer>();
        imageList.add(getDrawableId(this, "zimba_premium_sub_banner1"));
        imageList.add(getDrawableId(this, "zimba_premium_sub_banner2"));
        imageList.add(getDrawableId(this, "zimba_premium_sub_banner3"));
        imageList.add(getDrawableId(this, "zimba_premium_sub_banner4"));
        featureName = new ArrayList<>();
        featureName.add(getStringId(this, "zimba_premium_sub_content_1"));
        featureName.add(getStringId(this, "zimba_premium_sub_content_2"));
        featureName.add(getStringId(this, "zimba_premium_sub_content_3"));
        featureName.add(getStringId(this, "zimba_premium_sub_content_4"));
        featureDrawable = new ArrayList<>();
        featureDrawable.add(getDrawableId(this, "zimba_premium_sub_content_icon_1"));
        featureDrawable.add(getDrawableId(this, "zimba_premium_sub_content_icon_2"));
        featureDrawable.add(getDrawableId(this, "zimba_premium_sub_content_icon_3"));
        featureDrawable.add(getDrawableId(this, "zimba_premium_sub_content_icon_4"));
        RecyclerView rv = findViewById(this, "zimba_premium_feature_recycler_view");
        rv.setLayoutManager(new GridLayoutManager(this, featureColumnCount));
        FeatureAdapter adapter = new FeatureAdapter();
        rv.setAdapter(adapter);
    }

    /**
     * Placeholder price row shown before any inventory arrives. With len fixed at 1, only the i ==
     * 0 branch runs, giving one disabled card labeled with the yearly string. That card is not
     * added to priceItemList, so updatePriceLayout replaces it once SKU details exist.
     */
    private void initPriceLayout() {
        priceLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        int len = 1;
        for (int i = 0; i < len; i++) {
            View itemView = inflater.inflate(
                    getLayoutId(this, "zimba_premium_sub_activity_price_item"), priceLayout, false);
            SubPriceItem priceItem = new SubPriceItem(itemView, i);
            priceItem.view.setEnabled(false);
            if (i == 1) {
                priceItem.tvPrice.setText(getStringById(this, "zimba_monthly"));
            } else if (i == 0) {
                priceItem.tvPrice.setText(getStringById(this, "zimba_yearly"));
                // Posting delays selection until after layout, so getWidth and getHeight inside
                // setSelected return real sizes for the pivot.
                priceItem.tvPrice.post(new PriceItemSelectedTask(priceItem));
            } else {
                priceItem.tvPrice.setText(getStringById(this, "zimba_six_monthly"));
            }
            priceLayout.addView(itemView);
        }
        updateBtnBuyState();
        updateBtnRestoreState();
        updateExplainText();
    }

    public static void start(Context context, String from) {
        start(context, from, "");
    }

    public static void startIfNotSubs(Context context, String from) {
        startIfNotSubs(context, from, "");
    }

    public static void startIfNotSubs(Context context, String from, String event) {
        // Opens the screen only when PremiumConfig does not report an active subscription;
        // otherwise the call does nothing.
        if (!PremiumConfig.get(context).isSubscribed()) {
            start(context, from, event);
        }
    }

    /**
     * Starting an activity from a non-Activity context (for example an application context) needs
     * FLAG_ACTIVITY_NEW_TASK, or startActivity throws. Activity contexts join their existing task.
     */
    public static void start(Context context, String from, String event) {
        Intent intent = new Intent(context, IABActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("event", event);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void OnSetupFinished(IabResult result) {
    }

    @Override
    public void OnQueryInventoryFinished(IabResult result, Inventory inventory) {
        // The inventory fields are read before the response check below, so they are overwritten
        // even when the query reports a non-zero response.
        skuDetailsList = inventory.getAllSkuDetails("subs");
        currentSubsSku = BillingUtils.getOwnedSubsSku(inventory);
        Log.d("IMBA", "current subs sku=" + currentSubsSku);

        ownedSubsList = BillingUtils.getAutoRenewOwnedSkus(inventory);
        isPremium = BillingUtils.isOwnedSubs(inventory, this);
        Log.d("IMBA", "User " + (isPremium ? "HAS" : "DOES NOT HAVE")
                + " subscription.");

        // 是否查询已购买商品成功
        if (result.getResponse() == 0) {
            // A response of 0 is treated as success; only then are the price cards and texts
            // rebuilt from this inventory.
            inventoryQueryTask(inventory);
        }
    }

    @Override
    public void OnPurchaseFinished(IabResult result, Purchase purchase) {
        Log.d("IMBA", "Purchase success = " + purchase.getSku());
        // Only purchases of type "subs" show the success toast and leave the screen; other item
        // types are only logged.
        if (purchase.getItemType().equals("subs")) {
            Toast.makeText(this, getStringById(this, "zimba_premium_sub_success"),
                    Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }

    /**
     * Entry point that takes a raw response code instead of an IabResult. Any non-zero code is
     * logged and the inventory is ignored. Otherwise work continues on a new thread through
     * InventoryFinishedTask, then inventoryFinishedTask, then another thread, then
     * inventoryQueryTask.
     */
    public void inventoryFinished(int response, Inventory inventory) {

        Log.i("IMBA", "Query inventory finished. response:" + response);

        // Is it a failure?
        if (response != 0) {
            Log.e("IMBA", "Failed to query inventory: " + response);
            return;
        }
        new Thread(new InventoryFinishedTask(this, inventory)).start();

    }

    public final class InventoryFinishedTask implements Runnable {

        private final IABActivity activity;
        private final Inventory inventory;

        public InventoryFinishedTask(IABActivity activity, Inventory inventory) {
            this.activity = activity;
            this.inventory = inventory;
        }

        @Override
        public void run() {
            activity.inventoryFinishedTask(inventory);
        }
    }

    public final void inventoryFinishedTask(Inventory inventory) {
        Log.i("IMBA", "Query inventory was successful.");

        // isPremium is computed here and again in inventoryQueryTask from the same inventory, so
        // both steps see the same value.
        isPremium = BillingUtils.isOwnedSubs(inventory, this);
        new Thread(new InventoryQueriedTask(this, inventory)).start();
    }


    public final class InventoryQueriedTask implements Runnable {

        private final IABActivity activity;
        private final Inventory inventory;

        public InventoryQueriedTask(IABActivity activity, Inventory inventory) {
            this.activity = activity;
            this.inventory = inventory;
        }

        @Override
        public void run() {
            activity.inventoryQueryTask(inventory);
        }
    }

    /**
     * Shared end of both inventory routes. isPremium must be set before the update calls, because
     * the restore visibility, button text and explanation all branch on it. updatePriceLayout runs
     * before the buy button and text updates so a newly chosen default selectedSkuDetails is
     * already reflected in them.
     */
    public final void inventoryQueryTask(Inventory inventory) {
        isPremium = BillingUtils.isOwnedSubs(inventory, this);
        updateBtnRestoreState();
        if (isPremium) {
            // Owned auto-renew SKUs are refreshed only for premium users; for others the previous
            // list is kept.
            ownedSubsList = BillingUtils.getAutoRenewOwnedSkus(inventory);
        }
        updatePriceLayout();
        updateBtnBuyState();
        updateExplainText();
    }

    private void updatePriceLayout() {
        int selectedIndex = -1;
        // With no SKU details the placeholder card from initPriceLayout is left as is and no
        // default is chosen.
        if (skuDetailsList.isEmpty()) {
            return;
        }
        priceLayout.removeAllViews();
        priceItemList.clear();
        LayoutInflater inflater = LayoutInflater.from(this);
        int len = skuDetailsList.size();
        for (int i = 0; i < len; i++) {
            SkuDetails skuDetails = skuDetailsList.get(i);
            View itemView = inflater
                    .inflate(getLayoutId(this, "zimba_premium_sub_activity_price_item"), priceLayout,
                            false);
            SubPriceItem priceItem = new SubPriceItem(itemView, i);
            priceItem.bindView(skuDetails);
            priceLayout.addView(itemView);
            priceItemList.add(priceItem);
            // If several SKUs have a one-year period, the last one in list order becomes the
            // default.
            if ("P1Y".equals(skuDetails.getSubscriptionPeriod())) {
                selectedIndex = i;
            }
        }
        // 默认选中年度订阅项
        if (selectedSkuDetails == null && selectedIndex != -1) {
            selectedSkuDetails = skuDetailsList.get(selectedIndex);
            // Marks the card as selected after layout so the pivot uses measured sizes;
            // updateBtnBuyState and updateExplainText in inventoryQueryTask already see the new
            // selectedSkuDetails.
            priceLayout.post(new SelectedPriceItemTask(this, selectedIndex));
        }
    }

    public final class SelectedPriceItemTask implements Runnable {

        private final IABActivity activity;
        private final int index;

        public SelectedPriceItemTask(IABActivity activity, int index) {
            this.activity = activity;
            this.index = index;
        }

        @Override
        public void run() {
            activity.setSelectedPriceItem(index);
        }
    }

    /**
     * Selects the card without animation. Other cards are not cleared because the cards were just
     * inflated and none is selected yet.
     */
    public final void setSelectedPriceItem(int index) {
        priceItemList.get(index).setSelected(false);
    }


    /**
     * Marks the card whose root view is selectedView and clears the rest. isUser turns on the
     * scale animation, so taps animate while programmatic selection snaps. The buy button and
     * explanation text are then refreshed to match the new selectedSkuDetails.
     */
    public void setPriceViewSelected(View selectedView, boolean isUser) {
        for (SubPriceItem item : priceItemList) {
            if (item.getView() == selectedView) {
                item.setSelected(isUser);
            } else {
                item.setUnSelected(isUser);
            }
        }
        updateBtnBuyState();
        updateExplainText();
    }

    private void updateBtnBuyState() {
        if (isPremium) {
            btnBuy.setText(getStringById(this, "zimba_upgrade_subscription"));
        } else {
            // The zimba_price_none string stands in for the day count until a SKU is selected.
            String days = getStringById(this, "zimba_price_none");
            if (selectedSkuDetails != null) {
                days = String.valueOf(BillingUtils.getFreeTrialPeriod(selectedSkuDetails
                        .getFreeTrialPeriod()));
            }
            btnBuy.setText(getStringById(this, "zimba_free_trial_for_days", days));
        }
    }

    /**
     * Restore is offered only to users the last inventory check did not mark as premium.
     */
    private void updateBtnRestoreState() {
        btnRestore.setVisibility(isPremium ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds a status sentence, a cancellation note and the privacy-policy label, then makes only
     * that trailing label underlined and clickable. The span bounds count back from the end of the
     * text: with 120 characters in total and a 14-character label, both spans cover 106 to 120.
     */
    private void updateExplainText() {
        StringBuilder sb = new StringBuilder();
        if (isPremium) {
            sb.append(getStringById(this, "zimba_premium_explain_upgrade"));
        } else {
            String time = getStringById(this, "zimba_price_none");
            String price = getStringById(this, "zimba_price_none");
            if (selectedSkuDetails != null) {
                price = selectedSkuDetails.getPrice();
                // Periods other than P1M, P6M and P1Y (P3M, for example) keep the zimba_price_none
                // text for the time, although the price is still shown.
                if ("P1M".equals(selectedSkuDetails.getSubscriptionPeriod())) {
                    time = getStringById(this, "zimba_monthly");
                } else if ("P6M".equals(
                        selectedSkuDetails.getSubscriptionPeriod())) {
                    time = getStringById(this, "zimba_six_monthly");
                } else if ("P1Y".equals(
                        selectedSkuDetails.getSubscriptionPeriod())) {
                    time = getStringById(this, "zimba_yearly");
                }
            }
            sb.append(getStringById(this, "zimba_premium_explain_price", price, time));
        }

        sb.append(getStringById(this, "zimba_premium_explain_cancel"));

        String policy = getStringById(this, "zimba_privacy_policy");
        sb.append(" ").append(policy);

        final SpannableString result = new SpannableString(sb.toString());
        result.setSpan(new UnderlineSpan(), sb.length() - policy.length(),
                sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new PrivacyPolicySpan(), sb.length() - policy.length(),
                sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvExplain.setText(result);
    }


    public static String getPercent(long priceMicros, long originalPriceMicros) {
        BigDecimal price = BigDecimal.valueOf(priceMicros);
        BigDecimal originalPrice = BigDecimal.valueOf(originalPriceMicros);
        // Percent saved from the original price to the current price, rounded half-up to two
        // decimals before scaling to a whole number. Example: priceMicros=7990000,
        // originalPriceMicros=9990000 gives 2000000/9990000 = 0.2002, rounded to 0.20, times 100
        // is 20.00, returned as "20". ROUND_UNNECESSARY cannot throw here because the two-decimal
        // fraction times 100 always leaves a zero fraction. An original price of zero makes
        // divide throw ArithmeticException.
        return originalPrice.subtract(price).divide(originalPrice, 2, BigDecimal.ROUND_HALF_UP)
                .multiply(new BigDecimal("100")).setScale(0, BigDecimal.ROUND_UNNECESSARY).toString();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Auto-play follows the visible lifetime: started in onStart and stopped in onStop, so the
        // carousel does not advance while the screen is hidden.
        banner.startAutoPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // 购买订阅
        if (id == getId(this, "zimba_buy_btn")) {

            // A tap before any SKU is selected, including on the disabled placeholder state, only
            // shows an error toast.
            if (selectedSkuDetails == null) {
                Toast.makeText(this, getStringById(this, "zimba_premium_error_reason"),
                        Toast.LENGTH_LONG).show();
                return;
            }
            if (!canDoSubscribe()) {
                return;
            }
            logEventClickBuy();

            // 当前已订阅项不为空，即升级操作
            List<String> skuList = null;
            // Upgrade case: when the user already owns a different subscription SKU, its id is
            // passed in skuList alongside the new SKU. When nothing is owned, skuList stays null.
            // The same-SKU case has already been rejected by canDoSubscribe.
            if (!TextUtils.isEmpty(currentSubsSku)) {
                if (!currentSubsSku.equals(selectedSkuDetails.getSku())) {
                    skuList = new ArrayList<>();
                    skuList.add(currentSubsSku);
                }
            }

            String payload = "";

            Log.d("IMBA", "Launching purchase flow for subscription.");
            // If another asynchronous billing call is still running, the purchase flow is not
            // started and the tap is only logged.
            try {
                mHelper.launchPurchaseFlow(this, selectedSkuDetails.getSku(),
                        "subs", skuList, RC_REQUEST, mPurchaseFinishedListener,
                        payload);
            } catch (IabHelper.IabAsyncInProgressException e) {
                Log.e("IMBA",
                        "Error launching purchase flow. Another async operation in progress.");
            }
            // 恢复购买
        } else if (id == getId(this, "zimba_restore_tv")) {

            if (mHelper == null) {
                return;
            }

            try {
                // Restore re-queries the inventory for the subscription SKUs in defSubsSkus.
                // Finding an owned subscription confirms it with a toast and leaves the screen;
                // otherwise nothing visible changes.
                mHelper.queryInventoryAsync(true, null, defSubsSkus,
                        new IabHelper.QueryInventoryFinishedListener() {
                            public void onQueryInventoryFinished(IabResult result,
                                    Inventory inventory) {

                                // Have we been disposed of in the meantime? If so, quit.
                                if (mHelper == null) {
                                    Log.d("IMBA", "Helper is null");
                                    return;
                                }

                                // Is it a failure?
                                if (result.isFailure()) {
                                    Log.d("IMBA", "Failed to query inventory: " + result);
                                    return;
                                }

                                Log.d("IMBA", "Query inventory was successful.");
                                isPremium = BillingUtils.isOwnedSubs(inventory, IABActivity.this);

                                Log.d("IMBA",
                                        "Initial inventory query finished; enabling main UI.");
                                if (isPremium) {
                                    Toast.makeText(IABActivity.this, getStringById(IABActivity.this,
                                            "zimba_premium_sub_success"), Toast.LENGTH_SHORT).show();
                                    onBackPressed();
                                }
                            }
                        });
            } catch (Exception e) {

            }
        } else if (id == getId(this, "zimba_close_iv")) {
            // onBackPressed guards against double taps itself.
            onBackPressed();

        }
    }

    /**
     * Rejects two cases when the user already owns a subscription that appears in skuDetailsList:
     * choosing the same SKU again, and choosing a plan whose SkuDetails.getSubPeriod value is
     * lower than the owned one's. If the owned SKU is not among the loaded details, or nothing is
     * owned, the purchase may go ahead.
     */
    private boolean canDoSubscribe() {
        if (!TextUtils.isEmpty(currentSubsSku)) {
            SkuDetails ownDetail = null;

            for (SkuDetails detail : skuDetailsList) {
                if (TextUtils.equals(currentSubsSku, detail.getSku())) {
                    ownDetail = detail;
                    break;
                }
            }
            if (ownDetail != null && selectedSkuDetails != null) {
                // 选中的ID与购买的ID相同
                if (TextUtils.equals(ownDetail.getSku(), selectedSkuDetails.getSku())) {
                    Toast.makeText(this, getStringById(this,
                            "zimba_premium_error_current_sub_plan"),
                            Toast.LENGTH_LONG).show();
                    return false;
                }

                // 选中的订阅项月数小于当前已订阅的月数
                if (SkuDetails.getSubPeriod(selectedSkuDetails.getSubscriptionPeriod())
                        < SkuDetails.getSubPeriod(ownDetail.getSubscriptionPeriod())) {
                    Toast.makeText(this,
                            getStringById(this, "zimba_premium_error_unable_downgrade"),
                            Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        logEventClose();
        // Non-premium users who did not arrive with the "click_check_more" event get
        // IABDialogActivity under request code 256 instead of leaving. Its RESULT_OK then finishes
        // this screen in onActivityResult. When ClickUtils.isJustClick returns true, the press is
        // dropped.
        if (!isPremium && !TextUtils.equals("click_check_more", intentEvent)) {
            if (ClickUtils.isJustClick()) {
                return;
            }
            IABDialogActivity.start(this, 1, intentFrom, 256);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public String IabSource() {
        return "activity";
    }

    /**
     * View holder for one price card. It keeps the card's position in the row so the selection
     * pivot can be placed, and it scales the card between defaultScale and selectedScale.
     */
    public class SubPriceItem {

        View view;
        TextView tvPrice;
        TextView tvOriginalPrice;
        TextView tvTime;
        ImageView ivHot;
        TextView ivSaleOff;
        int index;
        /**
         * A selected card grows to 124% of its size in both directions.
         */
        private final float selectedScale = 1.24f;
        private final float defaultScale = 1f;

        SubPriceItem(View view, int index) {
            this.view = view;
            this.index = index;
            tvPrice = findViewById(view.getContext(), view, "zimba_tv_price");
            tvOriginalPrice = findViewById(view.getContext(), view,
                    "zimba_tv_original_price");
            // Strike-through on the paint marks the original price as crossed out wherever it is
            // shown.
            tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvOriginalPrice.getPaint().setAntiAlias(true);
            tvTime = findViewById(view.getContext(), view, "zimba_tv_time");

            ivHot = findViewById(view.getContext(), view, "zimba_iv_hot_corner");
            ivSaleOff = findViewById(view.getContext(), view, "zimba_tv_off_corner");
        }

        public View getView() {
            return view;
        }

        public void bindView(final SkuDetails skuDetails) {

            // The listener captures this card's SkuDetails, so a tap selects exactly the plan this
            // card was bound with.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelected(skuDetails, view);
                }
            });

            // An empty price string falls back to the zimba_price_none text.
            tvPrice.setText(TextUtils.isEmpty(skuDetails.getPrice()) ?
                    getStringById(view.getContext(), "zimba_price_none") : skuDetails.getPrice());

            // Periods outside P1M, P3M, P6M and P1Y leave tvTime with the layout's own text.
            if ("P1M".equals(skuDetails.getSubscriptionPeriod())) {
                tvTime.setText(getStringById(view.getContext(), "zimba_monthly"));
            } else if ("P3M".equals(skuDetails.getSubscriptionPeriod())) {
                tvTime.setText(getStringById(view.getContext(), "zimba_three_monthly"));
            } else if ("P6M".equals(skuDetails.getSubscriptionPeriod())) {
                tvTime.setText(getStringById(view.getContext(), "zimba_six_monthly"));
            } else if ("P1Y".equals(skuDetails.getSubscriptionPeriod())) {
                tvTime.setText(getStringById(view.getContext(), "zimba_yearly"));
            }

            if ("P1Y".equals(skuDetails.getSubscriptionPeriod())) {
                ivHot.setVisibility(View.VISIBLE);
            }

            // A non-empty original price replaces the yearly "hot" badge with a percent-off badge.
            // Example: 7990000 against 9990000 micros shows "20" through getPercent.
            if (!TextUtils.isEmpty(skuDetails.getPriceOriginal())) {
                ivHot.setVisibility(View.GONE);
                ivSaleOff.setVisibility(View.VISIBLE);
                ivSaleOff.setText(getStringById(view.getContext(), "zimba_price_percent_off",
                        getPercent(skuDetails.getPriceAmountMicros(),
                                skuDetails.getPriceAmountMicrosOriginal())));
                tvOriginalPrice.setVisibility(View.VISIBLE);
                tvOriginalPrice.setText(skuDetails.getPriceOriginal());
            } else {
                ivSaleOff.setVisibility(View.GONE);
                tvOriginalPrice.setVisibility(View.GONE);
            }
        }

        public final void onSelected(SkuDetails skuDetails, View view) {
            // Stores the choice in the inherited field before refreshing the views, because
            // setPriceViewSelected reads selectedSkuDetails indirectly through updateBtnBuyState
            // and updateExplainText.
            selectedSkuDetails = skuDetails;
            setPriceViewSelected(view, true);
        }

        public void setSelected(boolean animation) {
            // Guarded by the current selected state, so repeat calls do not restart the animation
            // or reset the scale. View.setSelected also switches any selector drawables in the
            // card.
            if (!view.isSelected()) {
                view.setSelected(true);
                // The pivot is at the bottom edge, with its horizontal position from getViewWidth,
                // so the enlarged card grows upward and toward the middle of the row.
                view.setPivotX(getViewWidth());
                view.setPivotY(view.getHeight());
                if (animation) {
                    view.animate().scaleX(selectedScale).scaleY(selectedScale).start();
                } else {
                    view.setScaleX(selectedScale);
                    view.setScaleY(selectedScale);
                }
            }
        }

        public void setUnSelected(boolean animation) {
            // Mirror of setSelected: only a card that is currently selected is shrunk back to
            // defaultScale, around the same pivot.
            if (view.isSelected()) {
                view.setSelected(false);
                view.setPivotX(getViewWidth());
                view.setPivotY(view.getHeight());
                if (animation) {
                    view.animate().scaleX(defaultScale).scaleY(defaultScale).start();
                } else {
                    view.setScaleX(defaultScale);
                    view.setScaleY(defaultScale);
                }
            }
        }

        /**
         * Horizontal pivot by position: the first card scales from its right edge, the last from
         * its left edge, and middle cards from their center. With three 300 px cards this gives
         * 300, 150 and 0. A single card, or the placeholder when priceItemList is empty, has index
         * 0 and takes the first branch.
         */
        private int getViewWidth() {
            int len = priceItemList.size();
            if (index == 0) {
                return view.getWidth();
            } else if (index == len - 1) {
                return 0;
            } else {
                return view.getWidth() / 2;
            }
        }
    }

    /**
     * Posted from initPriceLayout to select the placeholder card without animation once layout has
     * run.
     */
    class PriceItemSelectedTask implements Runnable {

        private final SubPriceItem priceItem;

        public PriceItemSelectedTask(SubPriceItem priceItem) {
            this.priceItem = priceItem;
        }

        @Override
        public void run() {
            priceItem.setSelected(false);
        }
    }

    class FeatureAdapter extends RecyclerView.Adapter<FeatureViewHolder> {

        private FeatureAdapter() {
        }

        @Override
        public FeatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new FeatureViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(getLayoutId(parent.getContext(),
                                    "zimba_premium_sub_activity_feature_item"), parent, false));
        }

        @Override
        public void onBindViewHolder(FeatureViewHolder holder, int position) {
            // Positions index featureDrawable and featureName together, so they must line up item
            // for item.
            holder.icon.setImageResource(featureDrawable.get(position));
            holder.name.setText(featureName.get(position));
        }

        @Override
        public int getItemCount() {
            return featureDrawable.size();
        }
    }

    class FeatureViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView name;

        public FeatureViewHolder(View itemView) {
            super(itemView);
            icon = findViewById(itemView.getContext(), itemView,
                    "zimba_feature_description");
            name = findViewById(itemView.getContext(), itemView, "zimba_feature_name");
        }
    }

    class PrivacyPolicySpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            // Opens the privacy policy through ConsentActivity, with this activity as the context.
            ConsentActivity.showPrivacyPolicy(IABActivity.this);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // After the default link styling from super, the link color is replaced with a fixed
            // color, while the underline comes from the separate UnderlineSpan.
            ds.setColor(Color.parseColor("#ffb7b7b7"));
        }
    }
}
