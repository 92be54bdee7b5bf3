/*
 * Hosts the screens shown after login. A drawer toggle on the action bar opens the navigation
 * drawer. Each chosen drawer item then does one of three things: it swaps a new fragment into
 * R.id.l_frame_layout, it starts the money-transfer activity, or it asks for confirmation of an
 * update or a logout. onCreate must run first, because it sets the drawer and navigationView
 * fields that both listeners read. A new fragment instance is built on every selection, so
 * reopening a screen starts it fresh.
 */
package com.welnono.onlinerechargeapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The home screen after login: a navigation drawer whose items open the app's screens in
 * R.id.l_frame_layout.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

	NavigationView navigationView;
	DrawerLayout drawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The toggle provides the drawer icon and animates it as the drawer slides. Registering it
		// as a drawer listener keeps the icon in step with the drawer's position.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// syncState sets the icon to match the drawer's current open or closed state, which
		// matters when the activity is recreated with the drawer already open.
		toggle.syncState();

		navigationView = (NavigationView) findViewById(R.id.nav_view);
		// Taps on drawer items come back to onNavigationItemSelected in this activity.
		navigationView.setNavigationItemSelectedListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button opens the drawer directly. Every other option item falls through to the
		// default handling.
		if (item.getItemId() == android.R.id.home) {
			drawer.openDrawer(GravityCompat.START);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Stays null for items that do not show a fragment (money transfer, update and logout), so
		// the swap below is skipped for them.
		Fragment fragment = null;
		// recharges and bills
		if (id == R.id.nav_prepaid_recharge) fragment = new PrepaidRecharge();
		if (id == R.id.nav_postpaid_recharge) fragment = new PostpaidRecharge();
		if (id == R.id.nav_dth_recharge) fragment = new DTHRecharge();
		if (id == R.id.nav_data_recharge) fragment = new DataRecharge();
		if (id == R.id.nav_electricity_bill) fragment = new ElectricityBillPay();
		if (id == R.id.nav_gas_bill) fragment = new GasBillPay();
		if (id == R.id.nav_insurance_bill) fragment = new InsuranceBillPay();
		if (id == R.id.nav_transaction_status) fragment = new TransactionStatus();
		if (id == R.id.nav_setting) fragment = new com.welnono.settings.Setting();

		// reports
		if (id == R.id.nav_my_commission) fragment = new MyCommission();
		if (id == R.id.nav_commission_earned) fragment = new CommissionEarned();
		if (id == R.id.nav_apiwise_commission) fragment = new APIwiseCommission();
		if (id == R.id.nav_network_sales) fragment = new NetworkSales();
		if (id == R.id.nav_sales_report) fragment = new SalesReport();
		if (id == R.id.nav_recharge_plans) fragment = new RechargePlans();
		if (id == R.id.nav_recharge_history) fragment = new RechargeHistory();
		if (id == R.id.nav_report_dispute) fragment = new ReportDispute();
		if (id == R.id.nav_admin_recharge_history) fragment = new AdminRechargeHistory();
		if (id == R.id.nav_all_recharges) fragment = new AllRecharges();

		// members and money
		if (id == R.id.nav_add_customer) fragment = new AddCustomer();
		if (id == R.id.nav_add_member) fragment = new AddMember();
		if (id == R.id.nav_add_new_user) fragment = new AddNewUser();
		if (id == R.id.nav_view_customer) fragment = new ViewCustomer();
		if (id == R.id.nav_my_members) fragment = new MyMembers();
		if (id == R.id.nav_cdrm_members) fragment = new CDRMmembers();
		if (id == R.id.nav_credit_transfer) fragment = new CreditTransfer();
		if (id == R.id.nav_payment_request) fragment = new PaymentRequest();
		if (id == R.id.nav_payment_history) fragment = new PaymentHistory();
		if (id == R.id.nav_trans_history) fragment = new TransHistory();

		// account and help
		if (id == R.id.nav_change_password) fragment = new ChangePassword();
		if (id == R.id.nav_update_profile) fragment = new UpdateProfile();
		if (id == R.id.nav_about_us) fragment = new com.welnono.help.AboutUs();
		if (id == R.id.nav_contact_us) fragment = new com.welnono.help.ContactUs();

		// money transfer
		if (id == R.id.nav_money_transfer) startActivity(new Intent(this, MT_AgentView.class));

		// Update and logout only show a two-button dialog tagged "update" or "logout". What a
		// confirmation does is decided inside CustomData.
		if (id == R.id.nav_update) {
			CustomData.customDialogDisplay2(this, "Download the latest version of the app?", "update");
		} else if (id == R.id.nav_logout) {
			CustomData.customDialogDisplay2(this, "Do you want to logout?", "logout");
		}
		if (fragment != null) {
			// The action bar takes its title from the tapped item's own title, so the title always
			// matches the drawer entry that opened the screen.
			getSupportActionBar().setTitle(item.getTitle());
			// replace removes whatever fragment is already in the frame. No back-stack entry is
			// added, so Back leaves the activity instead of returning to the previous screen.
			getSupportFragmentManager().beginTransaction().replace(R.id.l_frame_layout, fragment).commit();
		}
		// The drawer closes after every item, including those that only start an activity or show
		// a dialog. Returning true marks the item as selected in the drawer.
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}
}
