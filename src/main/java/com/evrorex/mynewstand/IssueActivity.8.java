package com.evrorex.mynewstand;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.GoldPaymentPresenter;
import com.talvarex.evrorex.utils.PaymentMethodDialog;
import com.talvarex.evrorex.utils.PrefsManager;
import com.talvarex.evrorex.utils.SubscriptionPaymentListener;
import com.talvarex.evrorex.utils.Values;
import com.evrorex.mynewstand.models.AppConfigModel;
import com.evrorex.mynewstand.models.IssueVersion;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

import app.issues.GoldPlanDialog;
import app.issues.GoldPriceFragment;
import app.issues.SubscriptionDialogFragment;
import app.issues.SubscriptionOffersDialog;
import app.issues.VodafoneGoldFragment;
import java.util.ArrayList;
import java.util.HashMap;
import storage.DatabaseHelper;
import app.tasks.ForexPriceTask;
import app.tasks.PurchaseTracker;
import app.tasks.SingleIssuePurchase;
import app.tasks.SubscriptionPurchase;

import listeners.IssueListHost;

/**
 * The activity is the callback target for the purchase, price and plan dialogs it implements.
 * Those components report results back through these interfaces.
 */
public class IssueActivity extends AppCompatActivity implements IssueListHost,GoldPaymentPresenter.PaymentCallback,
															 PurchaseTracker.PurchaseResultListener,
                                                             SingleIssuePurchase.SingleIssueListener,
                                                             SubscriptionPurchase.SubscriptionListener,
                                                             SubscriptionOffersDialog.SubscriptionPlanListener,
                                                             SubscriptionDialogFragment.SubscriptionPlanListener,
                                                             GoldPriceFragment.GoldPriceListener,
                                                             VodafoneGoldFragment.VodafoneGoldListener,
                                                             GoldPlanDialog.ISubscriptionPlanTapped,
                                                             ForexPriceTask.PriceCallback,
                                                             SubscriptionPaymentListener {

	private Dialog loadingDialog;
	private String goldLayoutType;
	private ImageView coverImage;
	private UserDetails user;
	private double[] prices;
	private String editionName;
	private String annualPrice;
	private String tier2price;
	private String liteMonthlyPrice;
	private String forexValueOfOneDollar;
	private String currencyCode2;
	private Values values;
	private DatabaseHelper magazineService;
	private String magazineId;
	private final int purchaseRequestCode;
	private final int loginRequestCode;
	private IssueDownloadReceiver downloadReceiver;
	private String currencySymbol;
	private String liteCurrencySymbol;
	private ArrayList<AppConfigModel> appConfigs;
	
	
	/**
	 * This is a plain holder for an issue version with its page list and issue list. The lists are
	 * raw ArrayLists, and nothing here checks element types.
	 */
	class IssueData{
		private IssueVersion issueVersion;
		private ArrayList pages,issueList;

		public IssueVersion getIssueVersion() {
			return issueVersion;
		}

		public ArrayList getPages() {
			return pages;
		}

		public ArrayList getIssueList() {
			return issueList;
		}

		public void setIssueVersion(IssueVersion issueVersion) {
			this.issueVersion = issueVersion;
		}

		public void setPages(ArrayList pages) {
			this.pages = pages;
		}

		public void setIssueList(ArrayList issues) {
			this.issueList = issues;
		}
	}
	
	/**
	 * The page visit is tracked before choosing which dialog to show, so it is recorded on both
	 * paths.
	 */
	public void showGoldDialog() {
		HashMap<String,String> map = new HashMap<>();
				map.put("OS", "Android");
				map.put("Page", "Mag Subscription popup - Gold");
				CommonUtils.trackPageVisit(this, map);

				// With the family-offer flag at "1" (default "0"), the GoldPlanDialog fragment
				// replaces the whole custom dialog built below.
				int deviceWidth;if(PrefsManager.getInstance(this).getStringWithDefault("isFamilyOfferAvailable","0").equals("1")){

			FragmentManager fm = getSupportFragmentManager();
			GoldPlanDialog goldDialog = GoldPlanDialog.newInstance();
			Bundle bundle = new Bundle();
			// homePage=true is passed to the fragment as an argument, and the fragment is shown
			// under the tag "gold_vodafone_subscription".
			bundle.putBoolean("homePage",true);
			goldDialog.setArguments(bundle);
			goldDialog.show(fm, "gold_vodafone_subscription");
		}else {

			// Dialog width depends on the layout type and the screen orientation
			Point size = CommonUtils.getScreenSize(this);
			// Multiplying before dividing keeps integer precision. With size.x = 1080, layout "2"
			// gives 918 px, "3" gives 648 px and any other type 972 px. The other orientation
			// always gets 60%, i.e. 648 px.
			if (CommonUtils.getOrientation(this) == 1) {
				// goldLayoutType must be non-null here and at the later layout check, or
				// showGoldDialog throws before any dialog appears.
				if (goldLayoutType.equals("2")) {
					deviceWidth = (size.x * 85) / 100;
				} else if (goldLayoutType.equals("3")) {
					deviceWidth = (size.x * 60) / 100;
				} else {
					deviceWidth = (size.x * 90) / 100;
				}
			} else {
				deviceWidth = (size.x * 60) / 100;
			}


			// Each call builds a fresh dialog and stores it in the field, replacing any earlier
			// reference.
			loadingDialog = new Dialog(this);
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			// Types "2" and "3" constrain the scroll view to deviceWidth and centre it. All three
			// types inflate the same layout.
			if (goldLayoutType.equalsIgnoreCase("3")) {
				loadingDialog.setContentView(R.layout.magztergold_mobile_new);
				coverImage = loadingDialog.findViewById(R.id.picture);
				// The cover image is set to 30 dp high with 10 dp above and 5 dp below, centred.
				// Layout types "2" and "3" repeat this in a different order.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) CommonUtils.dpToPx(30, this));
				layoutParams.gravity = Gravity.CENTER;
				layoutParams.bottomMargin = (int) CommonUtils.dpToPx(5, this);
				layoutParams.topMargin = (int) CommonUtils.dpToPx(10, this);
				coverImage.setLayoutParams(layoutParams);

				ScrollView mainLayout = loadingDialog.findViewById(R.id.layout_subscription_maggold);
				LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(deviceWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				mainLayoutParams.gravity = Gravity.CENTER;
				mainLayout.setLayoutParams(mainLayoutParams);
			} else if (goldLayoutType.equalsIgnoreCase("2")) {
				loadingDialog.setContentView(R.layout.magztergold_mobile_new);
				coverImage = loadingDialog.findViewById(R.id.picture);
				ScrollView mainLayout = loadingDialog.findViewById(R.id.layout_subscription_maggold);
				LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(deviceWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				mainLayoutParams.gravity = Gravity.CENTER;
				mainLayout.setLayoutParams(mainLayoutParams);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) CommonUtils.dpToPx(30, this));
				layoutParams.gravity = Gravity.CENTER;
				layoutParams.bottomMargin = (int) CommonUtils.dpToPx(5, this);
				layoutParams.topMargin = (int) CommonUtils.dpToPx(10, this);
				coverImage.setLayoutParams(layoutParams);


			} else {
				// This branch swaps the dialog made above for a new full-screen themed one, so the
				// background and touch-outside cancel are set again here. deviceWidth is never
				// applied on this path, and only this layout type cancels on an outside touch.
				loadingDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
				loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				loadingDialog.setContentView(R.layout.magztergold_mobile_new);
				loadingDialog.setCanceledOnTouchOutside(true);
				coverImage = loadingDialog.findViewById(R.id.picture);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) CommonUtils.dpToPx(30, this));
				layoutParams.gravity = Gravity.CENTER;
				layoutParams.bottomMargin = (int) CommonUtils.dpToPx(5, this);
				layoutParams.topMargin = (int) CommonUtils.dpToPx(10, this);
				coverImage.setLayoutParams(layoutParams);
			}

			LinearLayout subscription_closebtn = loadingDialog.findViewById(R.id.subscription_closebtn);
			TextView txtMagazineZterPrime = loadingDialog.findViewById(R.id.txt_gold);
			TextView txtMagazineZterLite = loadingDialog.findViewById(R.id.txt_gold_lite);
			TextView txtMagazineZterLiteAnnual = loadingDialog.findViewById(R.id.txt_gold_annual_lite);
			TextView goldPurchaseBtn = loadingDialog.findViewById(R.id.goldPurchaseBtn);
			TextView goldPurchaseAnnuBtn = loadingDialog.findViewById(R.id.goldPurchaseAnnualBtn);
			TextView goldPurchaseBtnLite = loadingDialog.findViewById(R.id.goldPurchaseBtn_Lite);

			final TextView view_all_evrorex_gold = loadingDialog.findViewById(R.id.view_all_evrorex_gold);
			view_all_evrorex_gold.setText(Html.fromHtml("<font color='#grey'>6</font><font color='#grey '>.</font> "
					+ getResources().getString(R.string.view_all_magazines_gold)), TextView.BufferType.SPANNABLE);
			LinearLayout layoutGold = loadingDialog.findViewById(R.id.layout_Gold);
			CardView layoutGoldLite = loadingDialog.findViewById(R.id.layout_Gold_Lite);

			buildGoldPriceText("1");
			buildGoldLitePriceText();

			// Plan cards and button texts depend on the user's current subscription
			if(user.getUuID()!=null){
				if(!user.getUuID().equals("")) {
					// Type "1" only hides the view-all link. Card visibility and button texts stay
					// as the layout defines them.
					if (magazineService.hasSubscriptionType(user.getUuID(), "1")) {

						view_all_evrorex_gold.setVisibility(View.INVISIBLE);
					} else if (magazineService.hasSubscriptionType(user.getUuID(), "2")) {
							layoutGoldLite.setVisibility(View.GONE);
							layoutGold.setVisibility(View.VISIBLE);
							goldPurchaseBtn.setText(getResources().getString(R.string.upgrade));
							view_all_evrorex_gold.setVisibility(View.VISIBLE);
							if(CommonUtils.isReferralFlagSet(this)){
								goldPurchaseBtn.setText("Subscribe now");
							}else if(!PrefsManager.getInstance(this).getStringWithDefault("isFreeTrialAvailable","1").equals("1")) {
								// The trial length comes from the first AppConfigModel, falling
								// back to 30 days when the list is empty. appConfigs must be
								// non-null here; the size() call throws otherwise.
								if(appConfigs.size() > 0) {
									goldPurchaseBtn.setText(getResources().getString(R.string.try_free) + " " + appConfigs.get(0).getFree_trial() + " " + getResources().getString(R.string.days_now));
								}else{
									goldPurchaseBtn.setText(getResources().getString(R.string.try_free) + " " + "30" + " " + getResources().getString(R.string.days_now));
								}
								goldPurchaseAnnuBtn.setText(currencySymbol + annualPrice);

							}else if(appConfigs.size() > 0) {
								goldPurchaseBtn.setText(getResources().getString(R.string.try_free) + " " + appConfigs.get(0).getFree_trial() + " " + getResources().getString(R.string.days_now));
								goldPurchaseAnnuBtn.setText(getResources().getString(R.string.try_free) + " " + appConfigs.get(0).getFree_trial() + " " + getResources().getString(R.string.days_now));
							}else{
								goldPurchaseBtn.setText(getResources().getString(R.string.try_free) + " " + "30" + " " + getResources().getString(R.string.days_now));
								goldPurchaseAnnuBtn.setText(getResources().getString(R.string.try_free) + " " + "30" + " " + getResources().getString(R.string.days_now));
								view_all_evrorex_gold.setVisibility(View.VISIBLE);
                            }

					} else {

						layoutGoldLite.setVisibility(View.GONE);
						layoutGold.setVisibility(View.VISIBLE);
						if(CommonUtils.isReferralFlagSet(this)){
							goldPurchaseBtn.setText("Subscribe now");
						}else if(!PrefsManager.getInstance(this).getStringWithDefault("isFreeTrialAvailable","1").equals("1")) {
							if(appConfigs.size() > 0) {
								goldPurchaseBtn.setText(getResources().getString(R.string.try_free) + " " + appConfigs.get(0).getFree_trial() + " " + getResources().getString(R.string.days_now));
							}else{
								goldPurchaseBtn.setText(getResources().getString(R.string.try_free) + " " + "30" + " " + getResources().getString(R.string.days_now));
							}
							goldPurchaseAnnuBtn.setText(currencySymbol + annualPrice);

						}else if(appConfigs.size() > 0) {
							goldPurchaseBtn.setText(getResources().getString(R.string.try_free) + " " + appConfigs.get(0).getFree_trial() + " " + getResources().getString(R.string.days_now));
							goldPurchaseAnnuBtn.setText(getResources().getString(R.string.try_free) + " " + appConfigs.get(0).getFree_trial() + " " + getResources().getString(R.string.days_now));
						}else{
							goldPurchaseBtn.setText(getResources().getString(R.string.try_free) + " " + "30" + " " + getResources().getString(R.string.days_now));
							goldPurchaseAnnuBtn.setText(getResources().getString(R.string.try_free) + " " + "30" + " " + getResources().getString(R.string.days_now));
							view_all_evrorex_gold.setVisibility(View.VISIBLE);
                        }
					}
				}else{
					layoutGoldLite.setVisibility(View.GONE);
					layoutGold.setVisibility(View.VISIBLE);
					if(CommonUtils.isReferralFlagSet(this)){
						goldPurchaseBtn.setText("Subscribe now");
					}else if(!PrefsManager.getInstance(this).getStringWithDefault("isFreeTrialAvailable","1").equals("1")) {
						if(appConfigs.size() > 0) {
							goldPurchaseBtn.setText(getResources().getString(R.string.try_free) + " " + appConfigs.get(0).getFree_trial() + " " + getResources().getString(R.string.days_now));
						}else{
							goldPurchaseBtn.setText(getResources().getString(R.string.try_free) + " " + "30" + " " + getResources().getString(R.string.days_now));
						}
						goldPurchaseAnnuBtn.setText(currencySymbol + annualPrice);

					}else if(appConfigs.size() > 0) {
						goldPurchaseBtn.setText(getResources().getString(R.string.try_free) + " " + appConfigs.get(0).getFree_trial() + " " + getResources().getString(R.string.days_now));
						goldPurchaseAnnuBtn.setText(getResources().getString(R.string.try_free) + " " + appConfigs.get(0).getFree_trial() + " " + getResources().getString(R.string.days_now));
					}else{
						goldPurchaseBtn.setText(getResources().getString(R.string.try_free) + " " + "30" + " " + getResources().getString(R.string.days_now));
						goldPurchaseAnnuBtn.setText(getResources().getString(R.string.try_free) + " " + "30" + " " + getResources().getString(R.string.days_now));
                    }

					view_all_evrorex_gold.setVisibility(View.VISIBLE);

				}
			}else{
				layoutGoldLite.setVisibility(View.GONE);
				layoutGold.setVisibility(View.VISIBLE);

				if(CommonUtils.isReferralFlagSet(this)){
					goldPurchaseBtn.setText("Subscribe now");
					goldPurchaseAnnuBtn.setText("Subscribe now");
					// This is the only branch that checks appConfigs for null. It overwrites the
					// "Subscribe now" just set on the annual button with the trial text, so for a
					// referred user without a uuid only the monthly button reads "Subscribe now".
					if(appConfigs != null && appConfigs.size() > 0) {
						goldPurchaseAnnuBtn.setText(getResources().getString(R.string.try_free) + " " + appConfigs.get(0).getFree_trial() + " " + getResources().getString(R.string.days_now));
					}else{
						goldPurchaseAnnuBtn.setText(getResources().getString(R.string.try_free) + " " + "30" + " " + getResources().getString(R.string.days_now));
					}
				}else if(!PrefsManager.getInstance(this).getStringWithDefault("isFreeTrialAvailable","1").equals("1")) {
					if(appConfigs.size() > 0) {
						goldPurchaseBtn.setText(getResources().getString(R.string.try_free) + " " + appConfigs.get(0).getFree_trial() + " " + getResources().getString(R.string.days_now));
					}else{
						goldPurchaseBtn.setText(getResources().getString(R.string.try_free) + " " + "30" + " " + getResources().getString(R.string.days_now));
					}
					goldPurchaseAnnuBtn.setText(currencySymbol + annualPrice);

				}else if(appConfigs.size() > 0) {
					goldPurchaseBtn.setText(getResources().getString(R.string.try_free) + " " + appConfigs.get(0).getFree_trial() + " " + getResources().getString(R.string.days_now));
					goldPurchaseAnnuBtn.setText(getResources().getString(R.string.try_free) + " " + appConfigs.get(0).getFree_trial() + " " + getResources().getString(R.string.days_now));
				}else{
					goldPurchaseBtn.setText(getResources().getString(R.string.try_free) + " " + "30" + " " + getResources().getString(R.string.days_now));
					goldPurchaseAnnuBtn.setText(getResources().getString(R.string.try_free) + " " + "30" + " " + getResources().getString(R.string.days_now));
                }

				view_all_evrorex_gold.setVisibility(View.VISIBLE);

			}

			subscription_closebtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				    HashMap<String,String> map = new HashMap<>();
					map.put("OS", "Android");
					map.put("Page", "Banner");
					map.put("Event", "Not now");
					CommonUtils.trackGoldPopup(IssueActivity.this,map);
					// The close button dismisses whatever getDialog2 returns, not the
					// loadingDialog field. This local name shadows the field.
					Dialog loadingDialog = getDialog2(IssueActivity.this);
					loadingDialog.dismiss();
				}
			});
			view_all_evrorex_gold.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});



			// With the referral flag set, the monthly line shows a fixed "$ 9.99" rather than
			// currencySymbol and editionName, and the cancel_any_time view is hidden.
			if(CommonUtils.isReferralFlagSet(this)){
				String friendText = getResources().getString(R.string.get_gold_dec_family)+
						" <font color='#f7d406'>$ "+"9.99</font> "+
						getResources().getString(R.string.per_month);

				TextView llMonthlyPrice = loadingDialog.findViewById(R.id.cancel_any_time);
				llMonthlyPrice.setVisibility(View.GONE);
				txtMagazineZterPrime.setText(Html.fromHtml(friendText), TextView.BufferType.SPANNABLE);
			}else{
				txtMagazineZterPrime.setText(Html.fromHtml(getResources().getString(R.string.get_gold_dec_family)+
						" <font color='#f7d406'>"+currencySymbol+editionName+"</font> "+
						getResources().getString(R.string.per_month)), TextView.BufferType.SPANNABLE);
			}
			txtMagazineZterLite.setText(Html.fromHtml("<font color='#1ea4e2'>GOLD Lite: </font>"+getResources().getString(R.string.get_gold_dec_lite)+
					" <font color='#000000'>"+liteCurrencySymbol+liteMonthlyPrice+
					"</font> "+getResources().getString(R.string.per_month))
					, TextView.BufferType.SPANNABLE);
			txtMagazineZterLiteAnnual.setText(Html.fromHtml(getResources().getString(R.string.evrorex_gold_for)+
					"<font color='red'> "+currencySymbol+annualPrice+" </font>"+getResources().getString(R.string.a_year))
					, TextView.BufferType.SPANNABLE);

			goldPurchaseAnnuBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Users with country code "IN" choose a payment method first under the
					// "gold1year" key. Everyone else starts purchaseOneYear directly.
					// getCountry_Code() must be non-null or the tap throws.
					if(getUserDetails(IssueActivity.this).getCountry_Code().equals("IN")){
						PaymentMethodDialog paymentMethodDialog = new PaymentMethodDialog(IssueActivity.this,getIssueName2(IssueActivity.this),getMagazineName(IssueActivity.this),"gold1year");
						paymentMethodDialog.show();
					}else {
							purchaseOneYear(getIssueName2(IssueActivity.this),getMagazineName(IssueActivity.this),1,"");
					}

				}
			});


			goldPurchaseBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
									// The payment-method dialog is used only when the referral
									// flag is set and the country code is "IN". All other users go
									// straight to purchaseOneMonth with the edition name. The
									// dialog receives getLitePrice as its third argument under the
									// "gold1month" plan key.
									if(CommonUtils.isReferralFlagSet(IssueActivity.this) &&
											getUserDetails(IssueActivity.this).getCountry_Code().equals("IN")) {
									PaymentMethodDialog paymentMethodDialog = new PaymentMethodDialog(IssueActivity.this,getIssueName2(IssueActivity.this),getLitePrice(IssueActivity.this),"gold1month");
									paymentMethodDialog.show();
									}else{
										purchaseOneMonth(getIssueName2(IssueActivity.this),getEditionName2(IssueActivity.this),1,"");
									}
				}
			});
			goldPurchaseBtnLite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The Lite button follows the same "IN" split as the annual button, using the
					// "goldLite" key and purchaseLite.
					if(getUserDetails(IssueActivity.this).getCountry_Code().equals("IN")){
						PaymentMethodDialog paymentMethodDialog = new PaymentMethodDialog(IssueActivity.this,getIssueName2(IssueActivity.this),getLitePrice(IssueActivity.this),"goldLite");
						paymentMethodDialog.show();
					}else{
						purchaseLite(getIssueName2(IssueActivity.this),getLitePrice(IssueActivity.this),1,"");
					}
				}
			});
			loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
				}
			});

			loadingDialog.show();}
	}
	
}
