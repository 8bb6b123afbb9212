package com.evrorex.mynewstand;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talvarex.evrorex.utils.GoldPaymentPresenter;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.PrefsManager;
import com.talvarex.evrorex.utils.SubscriptionPaymentListener;
import com.talvarex.evrorex.utils.Values;
import com.talvarex.evrorex.utils.CommonUtils;
import com.evrorex.mynewstand.models.GetMagGold;
import com.evrorex.mynewstand.models.GetMagazineData;
import com.evrorex.mynewstand.models.GoldLiteResult;
import com.evrorex.mynewstand.models.IssueDetailsHolder;
import com.evrorex.mynewstand.models.IssueVersion;
import com.evrorex.mynewstand.models.Issues;
import com.evrorex.mynewstand.models.Magazines;
import com.evrorex.mynewstand.models.SingleIssuePrice;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

import storage.DatabaseHelper;

import app.api.ApiClientFactory;
import app.issues.GoldPlanDialog;
import app.issues.GoldPriceFragment;
import app.issues.SubscriptionDialogFragment;
import app.issues.SubscriptionOffersDialog;
import app.issues.VodafoneGoldFragment;
import app.tasks.ForexPriceTask;
import app.tasks.PurchaseTracker;
import app.tasks.SingleIssuePurchase;
import app.tasks.SubscriptionPurchase;

import download.DownloadPathUtils;
import ui.IssueListHost;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

		/**
		 * Issue screen for one magazine. It shows and downloads issues, checks whether the stored
		 * issue data is out of date, and takes callbacks from the payment, subscription and gold
		 * plan flows.
		 */
		public class IssueActivity extends AppCompatActivity implements IssueListHost, GoldPaymentPresenter.PaymentCallback, PurchaseTracker.PurchaseResultListener, SingleIssuePurchase.SingleIssueListener, SubscriptionPurchase.SubscriptionListener, SubscriptionOffersDialog.SubscriptionPlanListener, SubscriptionDialogFragment.SubscriptionPlanListener, GoldPriceFragment.GoldPriceListener, VodafoneGoldFragment.VodafoneGoldListener, GoldPlanDialog.ISubscriptionPlanTapped, ForexPriceTask.PriceCallback, SubscriptionPaymentListener {
		    private final int activityMode;

	    private String issueType;
        private boolean isFavourite;

        private Values appValues;
        private UserDetails userDetails;
		private DatabaseHelper magazineService;
		private ProgressDialog progressDialog;
		private ImageLoader downloadManager;
		private IssueDownloadReceiver downloadReceiver;
		private String magazineName;
		private String magazineId;
		private String libraryId;
		private boolean forceUpdate;

        private String countryCode;
		private String currencyCode;
	    private boolean isPurchasing;
	private boolean downloadBlocked;
	/**
	 * Holds the pages, issue list and issue version together so they can be passed as one value.
	 */
	class IssueData {
				private ArrayList pages;
				private ArrayList issueList;
                private IssueVersion issueVersion;

				public IssueVersion getIssueVersion() {
					return issueVersion;
				}

				public ArrayList getPages() {
					return pages;
				}

				public ArrayList getIssueList() {
					return issueList;
				}

				public void setIssueVersion(IssueVersion obj) {
					this.issueVersion = obj;
				}

				public void setPages(ArrayList obj) {
					this.pages = obj;
				}

				public void setIssueList(ArrayList obj) {
					this.issueList = obj;
				}

			}
		/**
		 * Runs only while downloadBlocked is set, and clears it before showing the dialog. The
		 * dismiss listener sets it again, so the popup appears at most once per blocked state. A
		 * new user ("1") gets the auto-login dialog instead, and having no connection shows only a
		 * message; neither path touches the flag.
		 */
		private void showGoldLiteDialog(final UserDetails userDetails) {
		    if (downloadBlocked) {
		        // Add Gold Lite Dialog
		        String status = PrefsManager.getInstance(this)
		                .getStringOrEmpty("isNewUser");

		        if (status.equals("1")) {
		            CommonUtils.showAutoLoginDialog(this);
		        } else {
		            if (!CommonUtils.isMobileOrWifiConnected(this)){
		                displayMessage(getResources().getString(R.string.please_check_your_internet));
                    } else {
		            downloadBlocked = false;
				ArrayList<GetMagGold> getMagLite = magazineService.getMagGold(userDetails.getUuID(), "2");
				String mag_Gold_Mids = null;
				String[] mids = null;
				// Mids come from the first type "2" gold record for this user. With no record,
				// mids stays null and the count and preview slots are left as laid out.
				if (getMagLite.size() > 0) {
					mag_Gold_Mids = (getMagLite.get(0)).getMids();
					mids = mag_Gold_Mids.split(",");
				}
				int magazineCount;
				String screenType = getResources().getString(R.string.screen_type);
				final Dialog alertDialog = new Dialog(IssueActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
				alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				if (screenType.equalsIgnoreCase("1")) {
					alertDialog.setContentView(R.layout.evrorex_gold_lite_alert_mobile);
				} else {
					alertDialog.setContentView(R.layout.mag_gold_lite_alert);
				}
				alertDialog.show();
				TextView mYes = (TextView) alertDialog.findViewById(R.id.evrorex_gold_lite_yes);
				TextView mNo = (TextView) alertDialog.findViewById(R.id.evrorex_gold_lite_no);
				TextView mCount = (TextView) alertDialog.findViewById(R.id.magazineCount);
				TextView mTxt = (TextView) alertDialog.findViewById(R.id.txtGoldLiteDesc);
				ImageView mImg = (ImageView) alertDialog.findViewById(R.id.mImgGold);
				TextView mName1 = (TextView) alertDialog.findViewById(R.id.mMagGold1Name);
				TextView mName2 = (TextView) alertDialog.findViewById(R.id.mMagGold2Name);
				TextView mName3 = (TextView) alertDialog.findViewById(R.id.mMagGold3Name);
				TextView mName4 = (TextView) alertDialog.findViewById(R.id.mMagGold4Name);
				TextView mName5 = (TextView) alertDialog.findViewById(R.id.mMagGold5Name);
				LinearLayout magazineGoldMain = (LinearLayout) alertDialog.findViewById(R.id.evrorexGold_lite_popup);
				magazineGoldMain.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				ImageView mImgMagGold1 = (ImageView) alertDialog.findViewById(R.id.mImgGold1);
				ImageView mImgMagGold2 = (ImageView) alertDialog.findViewById(R.id.mImgGold2);
				ImageView mImgMagGold3 = (ImageView) alertDialog.findViewById(R.id.mImgGold3);
				ImageView mImgMagGold4 = (ImageView) alertDialog.findViewById(R.id.mImgGold4);
				ImageView mImgMagGold5 = (ImageView) alertDialog.findViewById(R.id.mImgGold5);
				if (screenType.equalsIgnoreCase("1")) {
					mImgMagGold1.getLayoutParams().width = (int) CommonUtils.dpToPx(80, IssueActivity.this);
					mImgMagGold1.getLayoutParams().height = (int) CommonUtils.dpToPx(110, IssueActivity.this);
					mImgMagGold2.getLayoutParams().width = (int) CommonUtils.dpToPx(80, IssueActivity.this);
					mImgMagGold2.getLayoutParams().height = (int) CommonUtils.dpToPx(110, IssueActivity.this);
					mImgMagGold3.getLayoutParams().width = (int) CommonUtils.dpToPx(80, IssueActivity.this);
					mImgMagGold3.getLayoutParams().height = (int) CommonUtils.dpToPx(110, IssueActivity.this);
					mImgMagGold4.getLayoutParams().width = (int) CommonUtils.dpToPx(80, IssueActivity.this);
					mImgMagGold4.getLayoutParams().height = (int) CommonUtils.dpToPx(110, IssueActivity.this);
					mImgMagGold5.getLayoutParams().width = (int) CommonUtils.dpToPx(80, IssueActivity.this);
					mImgMagGold5.getLayoutParams().height = (int) CommonUtils.dpToPx(110, IssueActivity.this);
					mImg.getLayoutParams().width = (int) CommonUtils.dpToPx(120, IssueActivity.this);
					mImg.getLayoutParams().height = (int) CommonUtils.dpToPx(170, IssueActivity.this);
					mName1.getLayoutParams().width = (int) CommonUtils.dpToPx(75, IssueActivity.this);
					mName2.getLayoutParams().width = (int) CommonUtils.dpToPx(75, IssueActivity.this);
					mName3.getLayoutParams().width = (int) CommonUtils.dpToPx(75, IssueActivity.this);
					mName4.getLayoutParams().width = (int) CommonUtils.dpToPx(75, IssueActivity.this);
					mName5.getLayoutParams().width = (int) CommonUtils.dpToPx(75, IssueActivity.this);

					mName1.setGravity(Gravity.CENTER);
					mName2.setGravity(Gravity.CENTER);
					mName3.setGravity(Gravity.CENTER);
					mName4.setGravity(Gravity.CENTER);
					mName5.setGravity(Gravity.CENTER);
				} else {
					mImgMagGold1.getLayoutParams().width = (int) CommonUtils.dpToPx(115, IssueActivity.this);
					mImgMagGold1.getLayoutParams().height = (int) CommonUtils.dpToPx(150, IssueActivity.this);
					mImgMagGold2.getLayoutParams().width = (int) CommonUtils.dpToPx(115, IssueActivity.this);
					mImgMagGold2.getLayoutParams().height = (int) CommonUtils.dpToPx(150, IssueActivity.this);
					mImgMagGold3.getLayoutParams().width = (int) CommonUtils.dpToPx(115, IssueActivity.this);
					mImgMagGold3.getLayoutParams().height = (int) CommonUtils.dpToPx(150, IssueActivity.this);
					mImgMagGold4.getLayoutParams().width = (int) CommonUtils.dpToPx(115, IssueActivity.this);
					mImgMagGold4.getLayoutParams().height = (int) CommonUtils.dpToPx(150, IssueActivity.this);
					mImgMagGold5.getLayoutParams().width = (int) CommonUtils.dpToPx(115, IssueActivity.this);
					mImgMagGold5.getLayoutParams().height = (int) CommonUtils.dpToPx(150, IssueActivity.this);
					mImg.getLayoutParams().width = (int) CommonUtils.dpToPx(115, IssueActivity.this);
					mImg.getLayoutParams().height = (int) CommonUtils.dpToPx(150, IssueActivity.this);
					mName1.getLayoutParams().width = (int) CommonUtils.dpToPx(110, IssueActivity.this);
					mName2.getLayoutParams().width = (int) CommonUtils.dpToPx(110, IssueActivity.this);
					mName3.getLayoutParams().width = (int) CommonUtils.dpToPx(110, IssueActivity.this);
					mName4.getLayoutParams().width = (int) CommonUtils.dpToPx(110, IssueActivity.this);
					mName5.getLayoutParams().width = (int) CommonUtils.dpToPx(110, IssueActivity.this);
					mName1.setGravity(Gravity.CENTER);
					mName2.setGravity(Gravity.CENTER);
					mName3.setGravity(Gravity.CENTER);
					mName4.setGravity(Gravity.CENTER);
					mName5.setGravity(Gravity.CENTER);

				}
				// The header image is the current magazine's own cover. This requires the magazine
				// to exist in the local store, because element 0 is read without a size check.
				mTxt.setText(Html.fromHtml("<strong>" + magazineName + "</strong> " + getResources().getString(R.string.evrorex_gold_lite)), TextView.BufferType.SPANNABLE);
				ArrayList<Magazines> getMags = magazineService.getMagazines(magazineId);
				downloadManager.loadImage(getMags.get(0).getAn_lmi(), mImg);
				LinearLayout crossButton = (LinearLayout) alertDialog.findViewById(R.id.litePopupclose);
				crossButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					    alertDialog.dismiss();
					    IssueActivity.setDownloadBlocked(IssueActivity.this, true);
					}
				});
				// Only up to five mids fill the five preview slots. A longer list leaves the count
				// and all slots untouched. Splitting an empty mids string gives one empty element,
				// so the count shows 0 and the loop stops.
				if (mids != null) {
					if (mids.length <= 5) {
						for (int i = 0; i < mids.length; i++) {
							if (mids[i].equalsIgnoreCase("")) {
								magazineCount = 0;
								mCount.setText(magazineCount + " " + getResources().getString(R.string.magazine_count));
								break;
							} else {
								// Every non-empty id sets the same total, mids.length. Each id
								// must match a stored magazine, because element 0 of its lookup is
								// read directly.
								magazineCount = mids.length;
								mCount.setText(magazineCount + " " + getResources().getString(R.string.magazine_count));
								getMags.clear();
								getMags = magazineService.getMagazines(mids[i]);
								if (i == 0) {
									downloadManager.loadImage(getMags.get(0).getAn_lmi(), mImgMagGold1);
									mName1.setText(getMags.get(0).getMn());
								}
								if (i == 1) {
									downloadManager.loadImage(getMags.get(0).getAn_lmi(), mImgMagGold2);
									mName2.setText(getMags.get(0).getMn());
								}
								if (i == 2) {
									downloadManager.loadImage(getMags.get(0).getAn_lmi(), mImgMagGold3);
									mName3.setText(getMags.get(0).getMn());
								}
								if (i == 3) {
									downloadManager.loadImage(getMags.get(0).getAn_lmi(), mImgMagGold4);
									mName4.setText(getMags.get(0).getMn());
								}
								if (i == 4) {
									downloadManager.loadImage(getMags.get(0).getAn_lmi(), mImgMagGold5);
									mName5.setText(getMags.get(0).getMn());
								}
							}
						}
					}
				}
				mYes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (CommonUtils.isMobileOrWifiConnected(IssueActivity.this)) {
							// The gold record is read again on the worker thread and the server is
							// called only if it still exists. A network error, a null body or any
							// status other than "1" just closes the dialog.
							new AsyncTask<Void, Void, GoldLiteResult>() {

								@Override
								protected GoldLiteResult doInBackground(Void... params) {
									ArrayList<GetMagGold> getMagLite = IssueActivity.getLibraryStore(IssueActivity.this).getMagGold(IssueActivity.getLibraryStore(IssueActivity.this).getUserDetails().getUuID(), "2");
									if (getMagLite.size() > 0) {
										try {
											return (GoldLiteResult) ApiClientFactory.createServicesApi().isMagLite((getMagLite.get(0)).getSd(), "" + (getMagLite.get(0)).getEd(), userDetails.getUuID(), IssueActivity.getMagazineId(IssueActivity.this)).execute().body();
										} catch (Exception e) {
											e.printStackTrace();
											return null;
										}
									}
									return null;
								}

								@Override
								protected void onPostExecute(GoldLiteResult result) {
									super.onPostExecute(result);

									if (result != null) {
										if (result.getStatus().equalsIgnoreCase("1")) {
											alertDialog.dismiss();
											// On success the purchase status is refreshed and the
											// server's last-added date is kept in the user
											// details.
											IssueActivity.callPurchaseStatus(IssueActivity.this, getString(R.string.adding_to_evrorex_lite));
											ContentValues maG_Gold_Lite_Update = new ContentValues();
											maG_Gold_Lite_Update.put("mag_gold_lst_ad_dt", result.getLud());
											IssueActivity.getLibraryStore(IssueActivity.this).updateUserDetails(maG_Gold_Lite_Update);
										} else {
											alertDialog.dismiss();
										}
									} else {
										alertDialog.dismiss();
									}
								}
							}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							IssueActivity.showMessage(IssueActivity.this, getResources().getString(R.string.please_check_your_internet));
						}
					}
				});
				mNo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					alertDialog.dismiss();
						IssueActivity.setDownloadBlocked(IssueActivity.this, true);
				}
				});
					// Listener for dismissing
					alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							IssueActivity.setDownloadBlocked(IssueActivity.this, true);
						}
					});
                    }
				}
		}
		}
		/**
		 * Does nothing while the activity is finishing or when the dialog is already showing, so a
		 * second call does not replace the visible message.
		 */
		private void showProgress(String progressMsg) {
			if (!isFinishing() && progressDialog != null) {
				if (!progressDialog.isShowing()) {
					progressDialog.setMessage(progressMsg);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setIndeterminate(false);
					progressDialog.show();
				}
			}
		}

		// Accessor for the issue type, used from outside this class's own instance methods
		static String getIssueType(IssueActivity activity) {
			return activity.issueType;
		}

        /**
         * Produces one price entry per issue at the same index, so positions line up with the
         * issue list. A price containing "FREE", "Free" or "free" gets an empty label, and every
         * other price gets "Buy". Other casings such as "fREE" count as paid. Google payment is
         * off in both branches. A null or empty list gives an empty result.
         */
        private ArrayList buildIssuePrices(ArrayList issueList){
            ArrayList<SingleIssuePrice> singleIssuePrices = new ArrayList<SingleIssuePrice>();
            if (issueList!= null && issueList.size()>0){
            for (int i=0; i<issueList.size(); i++) {
                SingleIssuePrice singleIssuePrice = new SingleIssuePrice();
                if (((ArrayList<Issues>)issueList).get(i).getEditionPrice().contains("FREE")||((ArrayList<Issues>)issueList).get(i).getEditionPrice().contains("Free")||((ArrayList<Issues>)issueList).get(i).getEditionPrice().contains("free")) {
                    singleIssuePrice.setPrice("");
                    singleIssuePrice.setPaymentThroughGoogle(false);

                } else {
                    singleIssuePrice.setPrice("Buy");
                    singleIssuePrice.setPaymentThroughGoogle(false);
                }
                singleIssuePrices.add(singleIssuePrice);
            }
        }
            return singleIssuePrices;
	    }

	    /**
	     * Starts a bulk download of the first format of the issue through DownloadService. Only
	     * format 0 is used, so that format must exist. A null issue does nothing.
	     */
	    private void downloadIssue(Issues issue, boolean story){
            if (issue!= null) {
                Intent zeroCallIntent = new Intent(this, DownloadService.class);
                zeroCallIntent.setAction("com.talvarex.evrorex.IDownloadService");
                zeroCallIntent.putExtra("type", 6);
                String format = issue.getFormats().get(0).getPath();
                String editionId = issue.getEditionId();
                String isSEI = issue.getFormats().get(0).getIs_sei();
                String isBucket = issue.getFormats().get(0).getIssthree();
                String url = DownloadPathUtils.resolvePath(format, editionId);
                String bucketName = "";
                String formattedType = issue.getFormats().get(0).getFormat_type();
                String pageCountString = issue.getFormats().get(0).getNumber_pages();
                // Replaces the activity's store field with a fresh adapter and opens it if needed
                // before the SEI lookups.
                magazineService = new DatabaseHelper(this);
                if (!magazineService.getDatabase().isOpen()) {
                    magazineService.open();
                }
                // SEI issues need a file name appended. A stored sample takes priority over the
                // magazine SEI entry. When neither exists, the method returns without starting any
                // download.
                if (isSEI.equalsIgnoreCase("1")) {
                    if (magazineService.hasSeiSample(editionId)) {
                        url = url + "/" + magazineService.getSeiSample(editionId).get(0).getFp();
                    } else
                        if (magazineService.hasMagazineSei(magazineId, editionId)) {
                            url = url + "/" + DownloadPathUtils.resolveSeiPath(magazineService.getMagazineSei(magazineId, editionId).get(0).getFp(), editionId, appValues.getKey());

                        } else {
                            return;
                        }
                }
                // Bucket downloads carry the resolved bucket name and keep the URL as built. Other
                // downloads have the URL re-encoded, because the multi-argument URI constructor
                // quotes illegal characters, for example "a b.pdf" becomes "a%20b.pdf". If that
                // fails, the URL is sent unchanged.
                if (isBucket.equalsIgnoreCase("1")) {
                    bucketName = DownloadPathUtils.resolvePath(issue.getFormats().get(0).getBucketname(), editionId);

                } else {
                    try {
                        URL tempURL = new URL(url);
                        try {
                            URI uri = new URI(tempURL.getProtocol(), tempURL.getUserInfo(), tempURL.getHost(), tempURL.getPort(), tempURL.getPath(), tempURL.getQuery(), tempURL.getRef());
                            tempURL = uri.toURL();
                            url = tempURL.toString();
                        } catch (Exception mue) {
                            mue.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    zeroCallIntent.putExtra("url", url);
                    // Comma-joined as edition, magazine, 1, format type, for example
                    // "E1,M9,1,pdf".
                    zeroCallIntent.putExtra("zero_pdf_position", editionId + "," + magazineId + ",1," + formattedType);
                    zeroCallIntent.putExtra("bulk_download", true);
                    // Library copies, with a non-empty libraryId and story false, go under
                    // rootPath/Library/M/M/E. All others go under rootPath/M/M/E. The magazine id
                    // is repeated on purpose in both paths.
                    if (!libraryId.isEmpty()&&!story){
                        zeroCallIntent.putExtra("fileRoot", EvrorexApp.rootPath + "/Library" + "/" + magazineId + "/" + magazineId + "/" + editionId);
                    }
                    else{
                        zeroCallIntent.putExtra("fileRoot", EvrorexApp.rootPath + "/" + magazineId + "/" + magazineId + "/" + editionId);
                    }
                    zeroCallIntent.putExtra("pageCount", pageCountString);
                    zeroCallIntent.putExtra("bucket_name",bucketName);
                    startService(zeroCallIntent);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }

        }

		// Accessor for the magazine id, used from the nested listener classes
		static String getMagazineId(IssueActivity activity) {
			return activity.magazineId;
		}

        /**
         * Decides whether the stored issue list for this magazine is stale. Returns true when the
         * server has a newer last-issue date, a higher issue version, a higher meta version, or an
         * empty or null ad or article flag. This method only ever sets isFavourite and forceUpdate
         * to true, never back to false. The issue list must be non-empty, and the dates and issue
         * versions must parse as numbers; otherwise a NumberFormatException escapes.
         */
        private boolean checkForUpdate(final IssueDetailsHolder issueDetailsHolder){
	        GetMagazineData magazineData = issueDetailsHolder.getMetaData();

            // Check for new Issue Update
			Long magMetaVersionLastIssueDateServer = Long.parseLong(magazineData.getAnd_last_issue_date());
			Long magIssueLastIssueDateLocal = Long.parseLong(issueDetailsHolder.getIssueList().get(0).getEditionPublished());

			float issueVersionServer = Float.parseFloat(magazineData.getMag_iss_ver());
	        float magIssueVersionLocal = Float.parseFloat(magazineService.getIssueVersion(magazineId));

	        // Both meta versions stay at 1 when the server sends none or parsing fails. Because
	        // the server value is parsed first, a server "3" with an unparseable local value
	        // leaves 3 > 1, which forces an update.
	        float magMetaVersionServer = 1;
	        float magMetaVersionLocal = 1;
	        // Check for Ad Changes
	        String updateForAd = magazineData.getIsAdsupported();
	        String isArticleAvailable = magazineData.getIsArticleAvailable();

			if (magazineData.getMag_meta_version() != null && !magazineData.getMag_meta_version().equals("")) {
				try {
					magMetaVersionServer = Float.parseFloat(magazineData.getMag_meta_version());
					magMetaVersionLocal = Float.parseFloat(magazineData.getMag_Meta_Version_No_LDB());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			logPurchaseEvent("MagMetaTableLocal",userDetails.getUserID(),""+magMetaVersionLocal,"",""+magIssueVersionLocal,""+magIssueLastIssueDateLocal);

			// A newer last-issue date on the server always reports an update, whatever the version
			// checks below decide; they only set the isFavourite and forceUpdate flags.
			if (magMetaVersionLastIssueDateServer.compareTo(magIssueLastIssueDateLocal) > 0) {
				if (issueVersionServer > magIssueVersionLocal) {
					isFavourite = true;
				}
				// A missing ad or article flag forces a full refresh even when every version
				// matches.
				if ((magMetaVersionServer > magMetaVersionLocal) || updateForAd==null || updateForAd.isEmpty() || isArticleAvailable==null || isArticleAvailable.isEmpty()) {
					forceUpdate = true;
				}
                logPurchaseEvent("checkForUpdate: true", userDetails.getUserID(),"","", "","");
				return true;
			} else {
				if (issueVersionServer > magIssueVersionLocal) {
					isFavourite = true;
					if ((magMetaVersionServer > magMetaVersionLocal) || updateForAd==null || updateForAd.isEmpty() || isArticleAvailable==null || isArticleAvailable.isEmpty()) {
						forceUpdate = true;
					}
                    logPurchaseEvent("checkForUpdate: true", userDetails.getUserID(),"","", "","");
					return true;
				}else if ((magMetaVersionServer > magMetaVersionLocal) || updateForAd==null || updateForAd.isEmpty() || isArticleAvailable==null || isArticleAvailable.isEmpty()) {
					forceUpdate = true;
                    logPurchaseEvent("checkForUpdate: true", userDetails.getUserID(),"","", "","");
					return true;
				}

			}
            logPurchaseEvent("checkForUpdate: false", userDetails.getUserID(),"","", "","");
			return false;

		}

}
