/*
 * Covers the agent's money screens: balance and card on the account page, binding a card and its
 * checks, withdrawing and its amount checks, and the bill-detail list. Agents come from
 * MeFixture.newAgent with a name and a starting balance, and account() logs one in and waits for
 * the account page to load. Outcomes appear in a custom dialog: dialogText waits for it and
 * returns its title, and confirmDialog presses its sure button. Setup such as binding a card or
 * withdrawing is sent straight to the server through MeFixture.send, so the screen under test
 * starts from a known state.
 */
package com.netease.sixteenhours.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My account: balance and card, binding a card, withdrawing, the bill details. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {

	@BeforeClass
	public static void servers() {
		TestSupport.startServers();
	}

	/**
	 * Logs in again on every call, so passing another phone switches accounts. The detail link
	 * turns visible only after the account data has loaded, so nothing is read earlier.
	 */
	private static MyAccountActivity account(String phone) {
		TestSupport.login(phone, "123456");
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		View detail = account.findViewById(R.id.see_meoney_detail);
		assertTrue(TestSupport.waitFor(() -> detail.getVisibility() == View.VISIBLE));
		return account;
	}

	private static String dialogText() {
		// Also requires the custom sure button, so a dialog with another layout is not taken for
		// the result dialog.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.custom_chat_sure) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.chat_dialog_title)).getText().toString();
	}

	private static void confirmDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_chat_sure).performClick();
	}

	/**
	 * Consumes the next recorded intent, so successive calls return successive started screens.
	 */
	private static String next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void accountShowsBalanceAndCardAndWithdrawNeedsACard() {
		MyAccountActivity account = account(MeFixture.newAgent("余额甲", "300"));
		// The starting balance "300" is shown with two decimals.
		assertEquals("300.00", ((TextView) account.findViewById(R.id.textAccountSize)).getText().toString());
		assertEquals("余额甲", ((TextView) account.findViewById(R.id.account_person_setting_name)).getText().toString());
		assertEquals(View.VISIBLE, account.findViewById(R.id.bound_bank_card).getVisibility());
		account.findViewById(R.id.get_remaining_money).performClick();
		// With no card bound, withdrawing shows a bind-card dialog, and confirming it opens
		// BoundBankActivity.
		assertEquals("请绑定银行卡", dialogText());
		confirmDialog();
		assertEquals(BoundBankActivity.class.getName(), next(account));

		account = account("13800000002");
		// This account already has a card: the bank name, eight stars and the last four digits are
		// shown, and the bind button is hidden.
		assertEquals("中国银行********1234", ((TextView) account.findViewById(R.id.bank_number)).getText().toString());
		assertEquals(View.GONE, account.findViewById(R.id.bound_bank_card).getVisibility());
		account.findViewById(R.id.see_meoney_detail).performClick();
		assertEquals(AccountDetailActivity.class.getName(), next(account));
	}

	@Test
	public void bindABankCard() {
		String phone = MeFixture.newAgent("绑卡人", "");
		MyAccountActivity account = account(phone);
		account.findViewById(R.id.bound_bank_card).performClick();
		// This checks only where the click goes. The bind screen is then built fresh, without that
		// intent.
		assertEquals(BoundBankActivity.class.getName(), next(account));

		BoundBankActivity bind = Robolectric.buildActivity(BoundBankActivity.class).setup().get();
		((EditText) bind.findViewById(R.id.user_bank_card_name)).setText("绑卡人");
		EditText number = bind.findViewById(R.id.user_bank_card_number);
		number.setText("6227000000005678");
		// The number field groups digits in fours as they are entered: 16 digits become four
		// groups of four.
		assertEquals("6227 0000 0000 5678", number.getText().toString());
		bind.findViewById(R.id.linearBankName).performClick();
		ListView banks = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.bank_list);
		shadowOf(banks).performItemClick(1);
		assertEquals("中国建设银行", ((TextView) bind.findViewById(R.id.show_choose_bank)).getText().toString());
		bind.findViewById(R.id.bound_bank_card_commit).performClick();
		assertEquals("绑定银行卡成功", dialogText());
		confirmDialog();
		// After a successful bind is confirmed, the screen sets result code 321 and finishes.
		assertEquals(321, shadowOf(bind).getResultCode());
		assertTrue(bind.isFinishing());

		account = account(phone);
		assertEquals("中国建设银行********5678", ((TextView) account.findViewById(R.id.bank_number)).getText().toString());
	}

	@Test
	public void bindingChecksNameNumberAndBank() {
		TestSupport.login(MeFixture.newAgent("错卡人", ""), "123456");
		BoundBankActivity bind = Robolectric.buildActivity(BoundBankActivity.class).setup().get();
		View commit = bind.findViewById(R.id.bound_bank_card_commit);
		// The checks run in a fixed order: name, card number present, card number valid, then
		// bank. Each step fills one more field so that the next check shows.
		commit.performClick();
		assertEquals("姓名不能为空", dialogText());
		((EditText) bind.findViewById(R.id.user_bank_card_name)).setText("错卡人");
		commit.performClick();
		assertEquals("请绑定银行卡", dialogText());
		((EditText) bind.findViewById(R.id.user_bank_card_number)).setText("622700000000567");
		commit.performClick();
		assertEquals("绑定失败,请输入正确的银行卡号", dialogText());
		((EditText) bind.findViewById(R.id.user_bank_card_number)).setText("6227000000005678");
		commit.performClick();
		assertEquals("请选择所属银行", dialogText());
	}

	@Test
	public void withdrawMoney() {
		String phone = MeFixture.newAgent("提现人", "300");
		// The card is bound directly on the server so the withdraw screen opens with a card.
		MeFixture.send("BoundBankCard", "TelePhone", phone, "UserType", "0", "BoundBank", "中国银行",
				"Cardholder", "提现人", "BankCardNo", "6216600000004321");
		MyAccountActivity account = account(phone);
		account.findViewById(R.id.get_remaining_money).performClick();
		assertEquals(AccountWithdrawDepositActivity.class.getName(), next(account));

		AccountWithdrawDepositActivity withdraw = Robolectric.buildActivity(AccountWithdrawDepositActivity.class)
				.setup().get();
		// The bank is shown with the card's last four digits, and the amount hint shows the
		// current balance.
		assertEquals("中国银行(尾号4321)", ((TextView) withdraw.findViewById(R.id.textBank)).getText().toString());
		assertEquals("当前余额300.00", ((EditText) withdraw.findViewById(R.id.textPrice)).getHint().toString());
		((EditText) withdraw.findViewById(R.id.textPrice)).setText("100");
		withdraw.findViewById(R.id.btnWichdrawDeposit).performClick();
		assertEquals("提现申请已提交,预计两个工作日内到帐", dialogText());
		confirmDialog();
		assertTrue(withdraw.isFinishing());

		account = account(phone);
		// Withdrawing 100 of 300 leaves 200.00 after the account page reloads.
		assertEquals("200.00", ((TextView) account.findViewById(R.id.textAccountSize)).getText().toString());
	}

	@Test
	public void withdrawChecksTheAmount() {
		String phone = MeFixture.newAgent("少钱人", "50");
		MeFixture.send("BoundBankCard", "TelePhone", phone, "UserType", "0", "BoundBank", "中国银行",
				"Cardholder", "少钱人", "BankCardNo", "6216600000004321");
		account(phone);
		AccountWithdrawDepositActivity withdraw = Robolectric.buildActivity(AccountWithdrawDepositActivity.class)
				.setup().get();
		EditText price = (EditText) withdraw.findViewById(R.id.textPrice);
		View button = withdraw.findViewById(R.id.btnWichdrawDeposit);
		button.performClick();
		assertEquals("请输入提现金额", dialogText());
		price.setText("0");
		button.performClick();
		assertEquals("输入金额有误！", dialogText());
		// The field keeps at most two decimals and drops the third digit, so "12.345" becomes
		// "12.34" and not "12.35".
		price.setText("12.345");
		assertEquals("12.34", price.getText().toString());
		price.setText("60");
		button.performClick();
		// 60 exceeds the balance of 50, so the withdrawal is refused.
		assertEquals("余额不足,提现失败", dialogText());
		// With no active network, the click ends in a network-error toast instead of a dialog.
		shadowOf((ConnectivityManager) withdraw.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		button.performClick();
		assertEquals("网络连接失败，请检查网络设置", TestSupport.lastToast());
	}

	@Test
	public void billDetailsListCommissionAndWithdrawals() {
		String phone = MeFixture.newAgent("明细人", "300");
		MeFixture.send("BoundBankCard", "TelePhone", phone, "UserType", "0", "BoundBank", "中国银行",
				"Cardholder", "明细人", "BankCardNo", "6216600000004321");
		// A 100 withdrawal made on the server gives the list a withdrawal row next to the
		// commission.
		MeFixture.send("AccountWithdraw", "TelePhone", phone, "UserType", "0", "BillMoney", "100.0");
		TestSupport.login(phone, "123456");
		AccountDetailActivity detail = Robolectric.buildActivity(AccountDetailActivity.class).setup().get();
		ListView list = (ListView) detail.findViewById(R.id.listview);
		// Three adapter rows are expected, with the withdrawal at position 1 and the commission at
		// position 2.
		assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 3));
		shadowOf(list).populateItems();
		View withdrawal = list.getChildAt(1);
		assertEquals("提现", ((TextView) withdrawal.findViewById(R.id.textState)).getText().toString());
		// A withdrawal is shown as negative and still pending review.
		assertEquals("-100.00", ((TextView) withdrawal.findViewById(R.id.textPrice)).getText().toString());
		assertEquals("审核中", ((TextView) withdrawal.findViewById(R.id.textPriceState)).getText().toString());
		View commission = list.getChildAt(2);
		assertEquals("+300.00", ((TextView) commission.findViewById(R.id.textPrice)).getText().toString());
		assertEquals("锦江花园", ((TextView) commission.findViewById(R.id.textExplain)).getText().toString());

		// An agent with no balance gets no rows, and the empty-state view is shown instead.
		TestSupport.login(MeFixture.newAgent("无账人", ""), "123456");
		AccountDetailActivity empty = Robolectric.buildActivity(AccountDetailActivity.class).setup().get();
		assertTrue(TestSupport.waitFor(() -> empty.findViewById(R.id.linearNoData).getVisibility() == View.VISIBLE));
	}
}
