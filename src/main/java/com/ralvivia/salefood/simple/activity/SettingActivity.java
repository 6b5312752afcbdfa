/*
 * Shows and edits the settings of the signed-in boss's first stall. Six display options are stored
 * locally through UserUtil as small int codes; each is changed in a single-choice dialog whose
 * item index becomes the stored code, and its label is updated at once. The print title and the
 * settle time are sent to the server through HttpTask. HttpTask reports back through taskStart,
 * taskSuccessful and taskFailed, which route on the task id. On success the cached BossUser, the
 * stalls field and the on-screen text are all updated. onCreate must have run before any click,
 * because it binds every TextView and loads stalls.
 */
package com.ralvivia.salefood.simple.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.DialogListAdapter;
import com.ralvivia.salefood.simple.model.BossUser;
import com.ralvivia.salefood.simple.model.StallsUser;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomInputDialog;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivity implements
		View.OnClickListener, HttpTask.HttpTaskHandler {

	/**
	 * Task id given to HttpTask and matched in the three callbacks; it must differ from
	 * UPDATE_STALLS_SETTLE_TIME or the responses would be routed to the wrong handler.
	 */
	private final int UPDATE_STALLS_PRINT = 0;
	private final static int UPDATE_STALLS_SETTLE_TIME = 1;
	private TextView print;
	private TextView stockMode;
	private TextView unitWeightModeText;
	private TextView unitModeText;
	private TextView wholesaleWeightText;
	private TextView wholesaleMode;
	private TextView tableWeightModeText;
	private TextView settleTimeText;
	/**
	 * Loaded once in onCreate and used to prefill both input dialogs; the success handlers update
	 * it so that reopening a dialog shows the value the server just confirmed.
	 */
	private StallsUser stalls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);

		findViewById(R.id.back_bn).setOnClickListener(this);
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.setting_title);

		findViewById(R.id.print_layout).setOnClickListener(this);
		findViewById(R.id.setting_settle_time_layout).setOnClickListener(this);
		settleTimeText = (TextView) findViewById(R.id.settle_time);
		findViewById(R.id.wholesale_mode_layout).setOnClickListener(this);
		findViewById(R.id.wholesale_weight_layout).setOnClickListener(this);
		findViewById(R.id.stock_mode_layout).setOnClickListener(this);
		findViewById(R.id.unit_weight_mode_layout).setOnClickListener(this);
		findViewById(R.id.unit_mode_layout).setOnClickListener(this);
		findViewById(R.id.table_weight_mode_layout).setOnClickListener(this);
		print = (TextView) findViewById(R.id.print);
		unitWeightModeText = (TextView) findViewById(R.id.unit_weight_mode);
		unitModeText = (TextView) findViewById(R.id.unit_mode);
		wholesaleMode = (TextView) findViewById(R.id.wholesale_mode);
		wholesaleWeightText = (TextView) findViewById(R.id.wholesale_weight);
		tableWeightModeText = (TextView) findViewById(R.id.table_weight_mode);
		// Code 0 means net and 1 means standard; any other stored value leaves the text from the
		// layout.
		if (UserUtil.getWholesaleWeight(this) == 0) {
			wholesaleWeightText.setText(R.string.wholesale_weight_net);
		} else if (UserUtil.getWholesaleWeight(this) == 1) {
			wholesaleWeightText.setText(R.string.wholesale_weight_standard);
		}
		stockMode = (TextView) findViewById(R.id.stock_mode);

		// Only the first stall of the cached boss user is used, and the cast assumes it is a
		// StallsUser.
		stalls = (StallsUser) UserUtil.getBossUser(this).getStalls().get(0);
		print.setText(stalls.getPrintTitle());
		// Concatenating with an empty string passes a String; a bare int given to setText would be
		// looked up as a string resource id.
		settleTimeText.setText("" + stalls.getSettleTime());

		if (UserUtil.getWholesaleMode(this) == 0) {
			wholesaleMode.setText(R.string.wholesale_mode_weight);
		} else {
			wholesaleMode.setText(R.string.wholesale_mode_num);
		}

		if (UserUtil.getStockMode(this) == 0) {
			stockMode.setText(R.string.stock_mode_kg);
		} else {
			stockMode.setText(R.string.stock_mode_jin);
		}

		// Sale weight has three codes and reuses the stock-mode strings: 0 shows kg, 1 shows jin
		// and 2 shows the default label.
		if (UserUtil.getSaleWeightMode(this) == 0) {
			unitWeightModeText.setText(R.string.stock_mode_kg);
		} else if (UserUtil.getSaleWeightMode(this) == 1) {
			unitWeightModeText.setText(R.string.stock_mode_jin);
		} else if (UserUtil.getSaleWeightMode(this) == 2) {
			unitWeightModeText.setText(R.string.unit_weight_mode_default);
		}

		if (UserUtil.getUnitMode(this) == 0) {
			unitModeText.setText(R.string.unit_mode_hundred);
		} else {
			unitModeText.setText(R.string.unit_mode_one);
		}

		if (UserUtil.getTableWeightMode(this) == 0) {
			tableWeightModeText.setText(R.string.stock_mode_kg);
		} else {
			tableWeightModeText.setText(R.string.stock_mode_jin);
		}
	}

	@Override
	public void onClick(View v) {
		// Each clickable row opens its own editor; only the print and settle-time editors reach
		// the server.
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		case R.id.print_layout:
			openPrint();
			break;
		case R.id.setting_settle_time_layout:
			openSettingSettleTime();
			break;
		case R.id.wholesale_mode_layout:
			openWholesaleMode();
			break;
		case R.id.wholesale_weight_layout:
			openWholesaleWeight();
			break;
		case R.id.stock_mode_layout:
			openStockMode();
			break;
		case R.id.unit_weight_mode_layout:
			openUnitWeightMode();
			break;
		case R.id.unit_mode_layout:
			openUnitMode();
			break;
		case R.id.table_weight_mode_layout:
			tableWeightMode();
			break;
		default:
			break;
		}
	}

	/**
	 * Nothing is preselected (checked index -1). The tapped index is stored as the code, so the
	 * order of the setting_wholesale_weight array must match code 0 for net and 1 for standard.
	 */
	private void openWholesaleWeight() {
		String[] arrays = getResources().getStringArray(
				R.array.setting_wholesale_weight);

		DialogListAdapter listAdapter = new DialogListAdapter(this, arrays);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(listAdapter, -1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							UserUtil.setWholesaleWeight(SettingActivity.this, 0);
							wholesaleWeightText
									.setText(R.string.wholesale_weight_net);
						} else if (which == 1) {
							UserUtil.setWholesaleWeight(SettingActivity.this, 1);
							wholesaleWeightText
									.setText(R.string.wholesale_weight_standard);
						}
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Three choices, indices 0 to 2, map straight to sale weight codes 0 to 2 and to the same
	 * labels onCreate uses.
	 */
	private void openUnitWeightMode() {
		String[] arrays = getResources().getStringArray(
				R.array.setting_sale_weight_mode);

		DialogListAdapter listAdapter = new DialogListAdapter(this, arrays);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(listAdapter, -1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							UserUtil.setSaleWeightMode(SettingActivity.this, 0);
							unitWeightModeText
									.setText(R.string.stock_mode_kg);
						} else if (which == 1) {
							UserUtil.setSaleWeightMode(SettingActivity.this, 1);
							unitWeightModeText
									.setText(R.string.stock_mode_jin);
						} else if (which == 2) {
							UserUtil.setSaleWeightMode(SettingActivity.this, 2);
							unitWeightModeText
									.setText(R.string.unit_weight_mode_default);
						}
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Index 0 stores the hundred unit mode and index 1 stores the one unit mode; nothing is sent
	 * to the server.
	 */
	private void openUnitMode() {
		String[] arrays = getResources().getStringArray(R.array.setting_unit_mode);

		DialogListAdapter listAdapter = new DialogListAdapter(this, arrays);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(listAdapter, -1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							UserUtil.setUnitMode(SettingActivity.this, 0);
							unitModeText
									.setText(R.string.unit_mode_hundred);
						} else if (which == 1) {
							UserUtil.setUnitMode(SettingActivity.this, 1);
							unitModeText
									.setText(R.string.unit_mode_one);
						}
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * The input starts with the current print title. On confirm the text is sent exactly as typed,
	 * and may be empty, under printTitle. The dialog closes as soon as the request starts, and the
	 * result arrives later in taskSuccessful or taskFailed.
	 */
	private void openPrint() {
		CustomInputDialog.Builder builder = new CustomInputDialog.Builder(this);
		builder.setTitle(R.string.update_stalls_print);
		builder.setPromptText(R.string.update_stalls_print_prompt);
		builder.setContentText(stalls.getPrintTitle());
		builder.setPositiveButton(R.string.confirm);
		builder.setNegativeButton(R.string.cancel);
		builder.setButtonClickListener(new CustomInputDialog.OnListener() {

			@Override
			public void confirm(CustomInputDialog dialog, String text) {
				Map<String, String> params = new HashMap<>();
				params.put("printTitle", text);
				HttpTask task = new HttpTask(SettingActivity.this,
						UPDATE_STALLS_PRINT);
				task.setTaskHandler(SettingActivity.this);
				task.setClientToken(UserUtil.getToken(SettingActivity.this));
				task.setClientRole("simple");
				task.execute(UrlUtil.UPDATE_STALLS_PRINT_TITLE_URL, params);
				dialog.dismiss();
			}

			@Override
			public void cancel(CustomInputDialog dialog) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Numeric input prefilled with the current settle time. Confirming checks the value locally
	 * before any request is made.
	 */
	private void openSettingSettleTime() {
		CustomInputDialog.Builder builder = new CustomInputDialog.Builder(this);
		builder.setTitle(R.string.update_noline);
		builder.setPromptText(R.string.update_stalls_settle_time_prompt);
		builder.setInputType(InputType.TYPE_CLASS_NUMBER);
		builder.setContentText(ArithUtil.subZeroAndDot(stalls.getSettleTime() + ""));
		builder.setPositiveButton(R.string.confirm);
		builder.setNegativeButton(R.string.cancel);
		builder.setButtonClickListener(new CustomInputDialog.OnListener() {

			@Override
			public void confirm(CustomInputDialog dialog, String text) {
				int settleTime = 0;
				// An empty field keeps the current settle time, so confirming an unchanged dialog
				// resubmits the same value. TYPE_CLASS_NUMBER limits typing to digits, but a long
				// digit string can still overflow int, and it is then treated as out of range.
				if (text != null && !text.equals("")) {
					try {
						settleTime = Integer.parseInt(text);
					} catch (NumberFormatException e) {
						settleTime = -1;
					}
				}else {
					settleTime = stalls.getSettleTime();
				}
				// Only 0 to 23 inclusive is accepted; for example "24", or -1 from a failed parse,
				// shows the error toast. Because the return comes before dismiss, the dialog stays
				// open for correction.
				if (settleTime < 0 || settleTime > 23) {
					showToast(R.string.stalls_settle_time_err);
					return;
				}
				Map<String, String> params = new HashMap<>();
				params.put("settleTime", settleTime+"");
				HttpTask task = new HttpTask(SettingActivity.this,
						UPDATE_STALLS_SETTLE_TIME);
				task.setTaskHandler(SettingActivity.this);
				task.setClientToken(UserUtil.getToken(SettingActivity.this));
				task.setClientRole("simple");
				task.execute(UrlUtil.UPDATE_STALLS_SETTLE_TIME_URL, params);
				dialog.dismiss();
			}

			@Override
			public void cancel(CustomInputDialog dialog) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void openWholesaleMode() {
		String[] arrays = getResources().getStringArray(
				R.array.setting_wholesale_mode);

		DialogListAdapter listAdapter = new DialogListAdapter(this, arrays);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(listAdapter, -1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							UserUtil.setWholesaleMode(SettingActivity.this, 0);
							wholesaleMode
									.setText(R.string.wholesale_mode_weight);
						} else if (which == 1) {
							UserUtil.setWholesaleMode(SettingActivity.this, 1);
							wholesaleMode
									.setText(R.string.wholesale_mode_num);
						}
						dialog.dismiss();
					}
				});
		builder.show();
	}

	private void openStockMode() {
		String[] arrays = getResources().getStringArray(
				R.array.setting_stock_mode);

		DialogListAdapter listAdapter = new DialogListAdapter(this, arrays);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(listAdapter, -1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							UserUtil.setStockMode(SettingActivity.this, 0);
							stockMode.setText(R.string.stock_mode_kg);
						} else if (which == 1) {
							UserUtil.setStockMode(SettingActivity.this, 1);
							stockMode.setText(R.string.stock_mode_jin);
						}
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Uses the same setting_stock_mode item list as openStockMode, but stores the choice as the
	 * table weight mode.
	 */
	private void tableWeightMode() {
		String[] arrays = getResources().getStringArray(
				R.array.setting_stock_mode);

		DialogListAdapter listAdapter = new DialogListAdapter(this, arrays);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(listAdapter, -1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							UserUtil.setTableWeightMode(SettingActivity.this, 0);
							tableWeightModeText.setText(R.string.stock_mode_kg);
						} else if (which == 1) {
							UserUtil.setTableWeightMode(SettingActivity.this, 1);
							tableWeightModeText.setText(R.string.stock_mode_jin);
						}
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * The loading dialog is opened only for the print request; the settle-time request starts
	 * without one.
	 */
	@Override
	public void taskStart(int taskId) {
		if (taskId == UPDATE_STALLS_PRINT) {
			showLoadingDialog(R.string.submit_loading);
		}
	}

	/**
	 * The print handler closes the loading dialog itself. The settle-time case calls
	 * hideLoadingDialog before it parses the response.
	 */
	@Override
	public void taskSuccessful(String content, int taskId) {
		switch (taskId) {
		case UPDATE_STALLS_PRINT:
			updatePrintSuccess(content);
			break;
		case UPDATE_STALLS_SETTLE_TIME:
			hideLoadingDialog();
			updateStallsSettleTimeSuccess(content);
		default:
			break;
		}
	}
	
	/**
	 * Both failures show the network error toast; the print case also closes the loading dialog
	 * opened in taskStart.
	 */
	@Override
	public void taskFailed(int taskId) {
		switch (taskId) {
		case UPDATE_STALLS_PRINT:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case UPDATE_STALLS_SETTLE_TIME:
			showToast(R.string.net_err);
		default:
			break;
		}
	}
	
	/**
	 * Expects a JSON object with an int code. On 200, data holds the accepted settle time as an
	 * int; on any other code, the server's msg string is shown as the toast.
	 */
	private void updateStallsSettleTimeSuccess(String content) {
		JsonParser parser = new JsonParser();
		JsonObject jsonObject = parser.parse(content).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			showOkToast(R.string.submit_success);
			int settleTime = jsonObject.get("data").getAsInt();
			
			// The stored BossUser is reloaded, changed and saved, and the stalls field is also
			// set. This keeps the saved copy that a later onCreate reads in step with this screen.
			BossUser bossUser = UserUtil.getBossUser(this);
			((StallsUser) bossUser.getStalls().get(0)).setSettleTime(settleTime);
			UserUtil.setBossUser(this, bossUser);
			
			stalls.setSettleTime(settleTime);
			settleTimeText.setText(settleTime+"");
		} else {
			String msg = jsonObject.get("msg").getAsString();
			showToast(msg);
		}
	}

	/**
	 * The loading dialog closes first, so it is hidden whatever the code. On 200, data is the new
	 * title as a string. On 201, restartLogin is called. Any other code shows nothing more.
	 */
	private void updatePrintSuccess(String content) {
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject jsonObject = parser.parse(content).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			showOkToast(R.string.submit_success);
			String title = jsonObject.get("data").getAsString();
			BossUser bossUser = UserUtil.getBossUser(this);
			((StallsUser) bossUser.getStalls().get(0)).setPrintTitle(title);
			UserUtil.setBossUser(this, bossUser);
			
			stalls.setPrintTitle(title);
			print.setText(title);
		} else if (code == 201) {
			restartLogin();
		}
	}
}
