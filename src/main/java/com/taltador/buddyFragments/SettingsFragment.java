/*
 * Builds the settings screen as a RecyclerView of fourteen rows and routes each row tap, by its
 * position, to another screen, a dialog or the sliding credits panel. onCreateView fills the row
 * list, attaches the adapter and a touch listener whose switch maps positions 0 to 13 onto
 * actions. It then wires the credits panel into static ApiConfig fields, which the row-1 handler
 * and the panel's own buttons share. ApiConfig.creditsPanelOpen is set true when row 1 opens the
 * panel, and false by the backdrop tap and by both panel buttons. The promo-code and voucher
 * dialogs check the entry and the network before passing the code to a Redeemer, and the last row
 * logs the user out and restarts at Launcher_1.
 */
package com.taltador.buddyFragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltador.About;
import com.taltador.AddCredits;
import com.taltador.CountryList;
import com.taltador.Home_4;
import com.taltador.Launcher_1;
import com.taltador.MessageCenter;
import com.taltador.MyPlans;
import com.taltador.MyProfile;
import com.taltador.PacksAndDeals;
import com.taltador.PaymentOptions;
import com.taltador.PhoneNumber_2;
import com.taltador.RechargeHistory;
import com.taltador.TransferCredits;
import com.taltador.buddy.R;
import com.taltador.buddyDID.VirtualNumberActivity;
import com.taltador.buddyLibs.AppConfig;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.NetworkChecker;
import com.taltador.buddySupportMods.SlidePanel;
import com.taltador.buddySupportMods.TalkStore;
import com.taltador.session.AppSession;

import java.util.ArrayList;
import java.util.List;

/**
 * All of its work happens in onCreateView, which builds the view afresh each time and republishes
 * the panel views to ApiConfig.
 */
public final class SettingsFragment extends Fragment {
	AppConfig config;
	TalkStore prefsHelper;
	RecyclerView recyclerView;
	/**
	 * Read here for rechargeType, the username and the account number, handed to every Redeemer
	 * and to AccountService, and cleared on logout.
	 */
	com.taltador.buddySupportMods.BuddyStore session;
	com.taltador.settings.SettingsAdapter adapter;
	Button buyCredits, voucherCode;
	/**
	 * Only the logout handler touches it, setting it false and then true, and the dismissal of
	 * that dialog is guarded by it.
	 */
	Boolean refreshNeeded = false;
	/**
	 * Rows backing the adapter, where a row's index is the position the click switch receives, so
	 * inserting, removing or reordering an entry shifts the meaning of every case after it.
	 */
	List<com.taltador.settings.SettingItem> sI = new ArrayList<>();

	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_fragment_new,
				container, false);
		session = new com.taltador.buddySupportMods.BuddyStore(getActivity());
		prefsHelper = new TalkStore(getActivity());
		config = AppConfig.getInstance();
		recyclerView = (RecyclerView) view
				.findViewById(R.id.recycler_view_setting);
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getActivity());
		recyclerView.setLayoutManager(layoutManager);
		// Declares that changes to the adapter's content leave the RecyclerView's own size
		// unchanged.
		recyclerView.setHasFixedSize(true);
		// The unread count is kept in default shared preferences under messagecount and reads as 0
		// when the key is absent; tapping row 0 resets it.
		int messageCount = PreferenceManager.getDefaultSharedPreferences(
				getActivity()).getInt("messagecount", 0);
		// For example, a count of 3 gives the subtitle "3 message received", while 0 or a negative
		// count gives "No New Logs".
		String messageShow = messageCount > 0 ? messageCount
				+ " message received" : "No New Logs";
		// Hides any soft keyboard still open for the focused view; getCurrentFocus returns null
		// when nothing has focus, so the check avoids asking for a window token that doesn't
		// exist.
		if (getActivity().getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					getActivity().getCurrentFocus().getWindowToken(), 0);
		}
		// sI is a field created once with the fragment, but onCreateView runs again whenever the
		// view is recreated, so clearing first keeps the rows from being appended a second time.
		sI.clear();
		sI.add(new com.taltador.settings.SettingItem(R.drawable.activity_log,
				getString(R.string.activitylog), messageShow, false));
		sI.add(new com.taltador.settings.SettingItem(R.drawable.add_credits,
				getString(R.string.addcredits), getString(R.string.addcreditsMgs), false));
		sI.add(new com.taltador.settings.SettingItem(R.drawable.country_list,
				getString(R.string.countrylist), getString(R.string.countrylistMgs), false));
		sI.add(new com.taltador.settings.SettingItem(R.drawable.packs_deals,
				getString(R.string.packsdeals), getString(R.string.packsdealsMgs), false));
		sI.add(new com.taltador.settings.SettingItem(R.drawable.my_plans,
				getString(R.string.myplans), getString(R.string.myplansMgs), false));
		sI.add(new com.taltador.settings.SettingItem(R.drawable.transfer_credits,
				getString(R.string.transfercredits), getString(R.string.transfercreditsMgs), false));
		sI.add(new com.taltador.settings.SettingItem(R.drawable.payment_setup,
				getString(R.string.paymentsetup), getString(R.string.paymentsetupMgs), false));
		sI.add(new com.taltador.settings.SettingItem(R.drawable.port_number,
				getString(R.string.portnumber), getString(R.string.portnumberMgs), false));
		sI.add(new com.taltador.settings.SettingItem(R.drawable.promo_voucher,
				getString(R.string.redeempromocode), getString(R.string.redeempromocodeMgs),
				false));
		sI.add(new com.taltador.settings.SettingItem(R.drawable.credit_history,
				getString(R.string.credithistory), getString(R.string.credithistoryMgs), false));
		sI.add(new com.taltador.settings.SettingItem(R.drawable.virtual_numbers_settings,
				getString(R.string.virtual_number_main),
				getString(R.string.virtual_number_sub), false));
		sI.add(new com.taltador.settings.SettingItem(R.drawable.my_profile,
				getString(R.string.myprofile), getString(R.string.myprofileMgs), false));
		sI.add(new com.taltador.settings.SettingItem(R.drawable.about_us,
				getString(R.string.aboutus), getString(R.string.aboutusMgs), false));
		// Trailing entry rendered as the logout row
		sI.add(new com.taltador.settings.SettingItem(R.drawable.about_us, "", "", true));
		// The adapter holds the same list object, so edits made to sI later, as in case 0, show
		// after a notify call.
		adapter = new com.taltador.settings.SettingsAdapter(sI);
		recyclerView.setAdapter(adapter);
		// Clicks are detected by a touch listener on the RecyclerView, not by the adapter, and
		// only the row position reaches the handler.
		recyclerView.addOnItemTouchListener(new com.taltador.buddyTransfer.RecyclerItemTouchListener(
				getContext(), recyclerView, new com.taltador.buddyTransfer.RecyclerItemTouchListener.OnItemClickListener() {
					@Override
					public void onItemClick(int position) {
						// Each case number must match the insertion order above: 0 is the activity
						// log, 12 is About, 13 is the trailing logout row.
						switch (position) {
						case 0:
							Intent msgCenter = new Intent(getActivity(),
									MessageCenter.class);
							startActivity(msgCenter);
							// The stored count is reset and the cached subtitle is patched in
							// place, so the row reads No New Logs on return without rebuilding the
							// list; notifyDataSetChanged redraws it.
							SharedPreferences.Editor editor = PreferenceManager
									.getDefaultSharedPreferences(getActivity())
									.edit();
							editor.putInt("messagecount", 0);
							editor.apply();
							sI.get(0).subtitle = "No New Logs";
							adapter.notifyDataSetChanged();
							break;
						case 1:
							// Opens the credits panel; creditsPanelOpen stays true until the overlay
							// tap or one of the two panel buttons sets it back to false.
							ApiConfig.contentLayout.setVisibility(View.VISIBLE);
							// contentLayout and slidePanel are assigned further down in
							// onCreateView, but this handler only runs on a later tap, by which
							// time they hold this view's panel.
							ApiConfig.slidePanel.show();
							ApiConfig.creditsPanelOpen = true;
							break;
						case 2:
							startActivity(new Intent(getActivity(),
									CountryList.class));
							break;
						case 3:
							startActivity(new Intent(getActivity(),
									PacksAndDeals.class));
							break;
						case 4:
							startActivity(new Intent(getActivity(),
									MyPlans.class));
							break;
						case 5:
							startActivity(new Intent(getActivity(),
									TransferCredits.class));
							break;
						case 6:
							Intent payment = new Intent(getActivity(),
									PaymentOptions.class);
							// The page name is passed as the extra PageName with the value
							// PaymentSetUp.
							payment.putExtra("PageName", "PaymentSetUp");
							startActivity(payment);
							break;
						case 7: {
							final Dialog dialogx = new Dialog(getActivity());
							dialogx.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialogx.getWindow().setBackgroundDrawable(
									new ColorDrawable(Color.TRANSPARENT));
							dialogx.setContentView(R.layout.frendy_common_dialog_with_close);
							// Back presses and outside taps don't close this dialog; only the
							// close icon or the port button dismiss it.
							dialogx.setCancelable(false);
							TextView txtHeading = (TextView) dialogx
									.findViewById(R.id.txtHeading);
							TextView txtMessage = (TextView) dialogx
									.findViewById(R.id.txtMessage);
							Button btnOk = (Button) dialogx
									.findViewById(R.id.btnOk);
							ImageView closeTxt = (ImageView) dialogx
									.findViewById(R.id.closeTxt);
							txtHeading.setText(getResources().getString(
									R.string.are_you_sure));
							// When any rechargeType is stored, the pack-or-deal warning is shown
							// and the port button is hidden, leaving only the close icon; with no
							// stored value the standard body and the button appear.
							if (session.preferences.getString("rechargeType",
									null) != null) {
								txtMessage
										.setText(getResources()
												.getString(
														R.string.change_number_When_pack_or_deal));
								btnOk.setVisibility(View.GONE);
							} else {
								txtMessage.setText(getResources().getString(
										R.string.change_number_body));
							}
							btnOk.setText(getResources().getString(
									R.string.portnumber));
							btnOk.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The current username and the Porting marker are stored in
									// static ApiConfig fields before PhoneNumber_2 starts, then
									// this activity and the Home_4 instance are finished, which
									// removes both from the back stack.
									ApiConfig.portingNumber = session
											.getUsername();
									ApiConfig.porting = "Porting";
									Intent i = new Intent(getActivity(),
											PhoneNumber_2.class);
									startActivity(i);
									dialogx.dismiss();
									getActivity().finish();
									Home_4.getInstance().finish();
								}
							});
							closeTxt.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									dialogx.dismiss();
								}
							});
							dialogx.show();
							break;
						}
						case 8:
							final Dialog dialog1 = new Dialog(getActivity());
							dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog1.getWindow().setBackgroundDrawable(
									new ColorDrawable(Color.TRANSPARENT));
							dialog1.setContentView(R.layout.frendy_common_dialog_with_close);
							// As with the porting dialog, only the close icon or a successful
							// submit closes it.
							dialog1.setCancelable(false);
							TextView txtHeading1 = (TextView) dialog1
									.findViewById(R.id.txtHeading);
							TextView txtMessage1 = (TextView) dialog1
									.findViewById(R.id.txtMessage);
							// The shared dialog layout is switched to input mode by hiding the
							// message text and showing the code field.
							txtMessage1.setVisibility(View.GONE);
							final EditText edtVoucherCode = (EditText) dialog1
									.findViewById(R.id.edtVoucherCode);
							edtVoucherCode.setVisibility(View.VISIBLE);
							edtVoucherCode.setInputType(InputType.TYPE_CLASS_TEXT);
							Button btnOk1 = (Button) dialog1
									.findViewById(R.id.btnOk);
							ImageView closeTxt1 = (ImageView) dialog1
									.findViewById(R.id.closeTxt);
							txtHeading1.setText(getResources().getString(
									R.string.redeempromocode));
							btnOk1.setText(getResources().getString(
									R.string.redeem));
							edtVoucherCode.setHint(getResources().getString(
									R.string.hint_promo_code));
							edtVoucherCode
									.setOnKeyListener(new View.OnKeyListener() {
										@Override
										public boolean onKey(View view,
												int keyCode, KeyEvent event) {
											// If the event is a key-down event
											// on the "enter" button
											if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
												// Enter and the D-pad centre act like the Redeem
												// button and return true, so the key is consumed
												// even when the field is empty; other keys and
												// key-up events return false and keep their normal
												// handling.
												switch (keyCode) {
												case KeyEvent.KEYCODE_ENTER:
												case KeyEvent.KEYCODE_DPAD_CENTER:
													// Input made only of whitespace counts as empty and
													// leaves the dialog open; the code itself is passed
													// as typed, with surrounding spaces kept.
													if (edtVoucherCode
															.getText()
															.toString().trim()
															.length() > 0) {
														NetworkChecker networkChecker = new NetworkChecker(
																getActivity());
														if (networkChecker
																.isConnected()) {
															// Promo codes go through redeemPromoCode with the
															// account number, unlike the voucher path further
															// down, which passes the username and calls
															// redeemVoucher.
															com.taltador.transfer.Redeemer redeemVoucherTask = new com.taltador.transfer.Redeemer(
																	getActivity(),
																	session,
																	session.getAccountNo(),
																	edtVoucherCode
																			.getText()
																			.toString());
															redeemVoucherTask
																	.redeemPromoCode();
														} else {
															com.taltador.buddySupportMods.MessageNotifier alert = new com.taltador.buddySupportMods.MessageNotifier(
																	getActivity(),
																	getActivity().getResources()
																			.getString(
																					R.string.network_connection_error),
																	getActivity().getResources()
																			.getString(
																					R.string.network_connection_error_mgs));
															alert.showErrorDialog();
														}
														// The dialog closes after either the request or the
														// offline error, but never for empty input.
														dialog1.dismiss();
													}
													return true;
												default:
													break;
												}
											}
											return false;
										}
									});
							// Repeats the Enter-key steps above, so a change to one path needs the
							// same change in the other.
							btnOk1.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (edtVoucherCode.getText().toString()
											.trim().length() > 0) {
										NetworkChecker networkChecker = new NetworkChecker(
												getActivity());
										if (networkChecker.isConnected()) {
											com.taltador.transfer.Redeemer redeemVoucherTask = new com.taltador.transfer.Redeemer(
													getActivity(), session,
													session.getAccountNo(),
													edtVoucherCode.getText()
															.toString());
											redeemVoucherTask
													.redeemPromoCode();
										} else {
											com.taltador.buddySupportMods.MessageNotifier alert = new com.taltador.buddySupportMods.MessageNotifier(
													getActivity(),
													getActivity().getResources().getString(
															R.string.network_connection_error),
													getActivity().getResources().getString(
															R.string.network_connection_error_mgs));
											alert.showErrorDialog();
										}
										dialog1.dismiss();
									}
								}
							});
							closeTxt1
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											dialog1.dismiss();
										}
									});
							dialog1.show();
							break;
						case 9:
							startActivity(new Intent(getActivity(),
									RechargeHistory.class));
							break;
						case 10:
							// The virtual-number screen opens only when the network check passes;
							// offline, an error dialog is shown and nothing starts.
							NetworkChecker networkChecker = new NetworkChecker(
									getActivity());
							if (networkChecker.isConnected()) {
								startActivity(new Intent(getActivity(),
										VirtualNumberActivity.class));
							} else {
								com.taltador.buddySupportMods.MessageNotifier alert = new com.taltador.buddySupportMods.MessageNotifier(
										getActivity(),
										getActivity().getResources().getString(
												R.string.network_connection_error),
										getActivity().getResources()
												.getString(R.string.network_connection_error_mgs));
								alert.showErrorDialog();
							}
							break;
						case 11:
							startActivity(new Intent(getActivity(), MyProfile.class));
							break;
						case 12:
							startActivity(new Intent(getActivity(), About.class));
							break;
						// Logout confirmation, which unlike the porting and promo dialogs closes
						// on an outside tap.
						case 13: {
							final Dialog dialog = new Dialog(getContext());
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.getWindow().setBackgroundDrawable(
									new ColorDrawable(Color.TRANSPARENT));
							dialog.setContentView(R.layout.frendy_common_dialog_with_close);
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
							Animation shake = AnimationUtils.loadAnimation(
									getActivity(), R.anim.delete_shake_view);
							TextView txtHeading = (TextView) dialog
									.findViewById(R.id.txtHeading);
							TextView txtMessage = (TextView) dialog
									.findViewById(R.id.txtMessage);
							ImageView closeTxt = (ImageView) dialog
									.findViewById(R.id.closeTxt);
							// The heading shakes with the delete_shake_view animation to draw
							// attention to the logout warning.
							txtHeading.startAnimation(shake);
							Button btnOk = (Button) dialog
									.findViewById(R.id.btnOk);
							txtHeading.setText(getResources().getString(
									R.string.log_out));
							txtMessage.setText(getResources().getString(
									R.string.log_out_message));
							btnOk.setText(getResources().getString(R.string.yes));
							btnOk.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// AccountService is built from the session before clearAll
									// runs, but deleteSavedCardLogout is only called after the
									// session, the settings and AppSession have been cleared.
									com.taltador.payment.AccountService accountService = new com.taltador.payment.AccountService(
											getActivity(), session);
									refreshNeeded = false;
									session.setExit(false);
									session.clearAll();
									prefsHelper.clearSettings();
									AppSession appSession = new AppSession(
											getActivity(), config);
									// The static reset runs first, then logout is called on the
									// new instance built from the app config.
									AppSession.reset();
									appSession.logout();
									accountService.deleteSavedCardLogout();
									Intent loginIntent = new Intent(
											getActivity(), Launcher_1.class);
									// Launcher_1 starts, then this activity and Home_4 finish,
									// which takes the logged-in screens off the back stack.
									startActivity(loginIntent);
									getActivity().finish();
									Home_4.getInstance().finish();
									SharedPreferences.Editor editor = PreferenceManager
											.getDefaultSharedPreferences(
													getContext()).edit();
									// FCMRefresh is written as true in default preferences after
									// logout has run, for whatever reads that key later.
									editor.putBoolean("FCMRefresh",
											true);
									editor.apply();
									refreshNeeded = true;
									// refreshNeeded was set true just above, so this branch always
									// runs and the dialog is always dismissed.
									if (refreshNeeded) {
										dialog.dismiss();
									}

								}
							});

							closeTxt.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									dialog.dismiss();
								}
							});
						}
						}
					}

				}));
		// The panel views live in this fragment's layout but are stored in static ApiConfig
		// fields, so each call to onCreateView replaces them with the new view's instances.
		ApiConfig.overlayView = view.findViewById(R.id.slideView);
		buyCredits = (Button) view.findViewById(R.id.btnCreditCard);
		voucherCode = (Button) view.findViewById(R.id.btnVoucherCode);
		ApiConfig.contentLayout = (LinearLayout) view.findViewById(R.id.layout_popup);
		ApiConfig.slidePanel = new SlidePanel(ApiConfig.overlayView);
		// The panel starts hidden and only appears once row 1 calls show().
		ApiConfig.slidePanel.hideImmediately();
		// Only visibility is acted on: when the panel becomes GONE, the popup layout is hidden
		// with it, and progress updates are ignored.
		ApiConfig.slidePanel.listener = new SlidePanel.SlideListener() {
			@Override
			public void notifyProgress(float progress) {
			}

			@Override
			public void notifyVisibility(int visibility) {
				if (visibility == View.GONE) {
					ApiConfig.contentLayout.setVisibility(View.GONE);
				}
			}
		};
		// Tapping the popup layout closes the panel with its animated hide and clears
		// creditsPanelOpen, matching what row 1 set.
		ApiConfig.contentLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ApiConfig.contentLayout.setVisibility(View.GONE);
				ApiConfig.slidePanel.hide();
				ApiConfig.creditsPanelOpen = false;
			}
		});
		buyCredits.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An open panel is closed without animation and its flag cleared before AddCredits
				// starts, so the panel is not left open behind the new screen.
				if (ApiConfig.contentLayout.getVisibility() == View.VISIBLE) {
					ApiConfig.contentLayout.setVisibility(View.GONE);
					ApiConfig.slidePanel.hideImmediately();
					ApiConfig.creditsPanelOpen = false;
				}
				Intent btnCreditCard = new Intent(getActivity(), AddCredits.class);
				startActivity(btnCreditCard);
			}
		});
		voucherCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ApiConfig.contentLayout.getVisibility() == View.VISIBLE) {
					ApiConfig.contentLayout.setVisibility(View.GONE);
					ApiConfig.slidePanel.hideImmediately();
					ApiConfig.creditsPanelOpen = false;
				}
				// Outside taps are ignored, and the dialog's cancelable setting is left at its
				// default, unlike the row dialogs above.
				final Dialog dialog2 = new Dialog(getContext());
				dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog2.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				dialog2.setContentView(R.layout.frendy_common_dialog_with_close);
				dialog2.setCanceledOnTouchOutside(false);
				TextView txtHeading = (TextView) dialog2
						.findViewById(R.id.txtHeading);
				TextView txtMessage = (TextView) dialog2
						.findViewById(R.id.txtMessage);
				final EditText edtVoucherCode = (EditText) dialog2
						.findViewById(R.id.edtVoucherCode);
				txtMessage.setVisibility(View.GONE);
				edtVoucherCode.setVisibility(View.VISIBLE);
				Button btnOk = (Button) dialog2.findViewById(R.id.btnOk);
				ImageView closeTxt = (ImageView) dialog2
						.findViewById(R.id.closeTxt);
				txtHeading.setText(getResources().getString(
						R.string.redeem_voucher));
				btnOk.setText(getResources().getString(R.string.redeem));
				edtVoucherCode.setHint(getResources().getString(
						R.string.hint_voucher_code));
				edtVoucherCode.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View view, int keyCode, KeyEvent event) {
						// If the event is a key-down event
						// on the "enter" button
						if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
							switch (keyCode) {
							case KeyEvent.KEYCODE_ENTER:
							case KeyEvent.KEYCODE_DPAD_CENTER:
								// The keyboard is hidden before redeeming; focus can be null,
								// hence the check.
								View focused = getActivity().getCurrentFocus();
								if (focused != null) {
									InputMethodManager imm = (InputMethodManager) getActivity()
											.getSystemService(
													Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(
											focused.getWindowToken(), 0);
								}
								// As with promo codes, empty or whitespace-only input keeps the
								// dialog open and the untrimmed text is what gets sent.
								if (edtVoucherCode.getText().toString().trim()
										.length() > 0) {
									NetworkChecker networkChecker = new NetworkChecker(
											getActivity());
									if (networkChecker.isConnected()) {
										// Voucher redemption passes the username first and the
										// session last, a different argument order from the
										// promo-code Redeemer, and calls redeemVoucher.
										com.taltador.transfer.Redeemer redeemVoucherTask = new com.taltador.transfer.Redeemer(
												getActivity(),
												session.getUsername(),
												edtVoucherCode.getText()
														.toString(),
												session);
										redeemVoucherTask.redeemVoucher();
									} else {
										com.taltador.buddySupportMods.MessageNotifier alert = new com.taltador.buddySupportMods.MessageNotifier(
												getActivity(),
												getResources()
														.getString(
																R.string.network_connection_error),
												getResources()
														.getString(
																R.string.network_connection_error_mgs));
										alert.showErrorDialog();
									}
									// The dialog closes after either the request or the offline
									// alert.
									dialog2.dismiss();
								}
								return true;
							default:
								break;
							}
						}
						return false;
					}
				});
				// Mirrors the Enter-key handler above, including hiding the keyboard first, so the
				// two must be kept in step.
				btnOk.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						View focused = getActivity().getCurrentFocus();
						if (focused != null) {
							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
						}
						if (edtVoucherCode.getText().toString().trim().length() > 0) {
							NetworkChecker networkChecker = new NetworkChecker(
									getActivity());
							if (networkChecker.isConnected()) {
								com.taltador.transfer.Redeemer redeemVoucherTask = new com.taltador.transfer.Redeemer(
										getActivity(), session.getUsername(),
										edtVoucherCode.getText().toString(),
										session);
								redeemVoucherTask.redeemVoucher();
							} else {
								com.taltador.buddySupportMods.MessageNotifier alert = new com.taltador.buddySupportMods.MessageNotifier(
										getActivity(),
										getResources()
												.getString(
														R.string.network_connection_error),
										getResources()
												.getString(
														R.string.network_connection_error_mgs));
								alert.showErrorDialog();
							}
							dialog2.dismiss();
						}
					}
				});
				// The close icon dismisses the dialog without redeeming anything.
				closeTxt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog2.dismiss();
					}
				});
				dialog2.show();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
