/*
 * Runs the main screen of a VPN client. It ties a VpnServiceImpl to the connect-button UI driven
 * through UIHelper, and sends connect and disconnect steps through AdHelper ad callbacks before
 * opening ConnectedActivity or DisconnectActivity. A tap on the play button goes through
 * grantPermission and then into vpnService.StartVPN. The service answers through onBeforeConnected
 * and onConnectedSuccessfully, which drive the verify progress bar, the saved server id and the
 * connected ad. A full-screen dialog lists the servers from DataManager, filtered by a status
 * spinner, and picking one updates Server_ID and the service's config index. Much of the state is
 * static and shared: Server_ID, MainApplication.lastLaunchedActivity, UIHelper.canceled and
 * connected, and VpnServiceImpl.isTestMode and noVerify, so most ad callbacks act only when
 * lastLaunchedActivity is this instance.
 */
package com.dorsavan.bravevpn.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsavan.bravevpn.Application.DataManager;
import com.dorsavan.bravevpn.Application.DataService;
import com.dorsavan.bravevpn.Application.JavaCodes;
import com.dorsavan.bravevpn.Application.MainApplication;
import com.dorsavan.bravevpn.Application.VpnServiceImpl;
import com.dorsavan.bravevpn.Dialog.ShareDialog;
import com.dorsavan.bravevpn.Helper.AdHelper;
import com.dorsavan.bravevpn.Helper.Configs;
import com.dorsavan.bravevpn.Helper.IntentHelper;
import com.dorsavan.bravevpn.Helper.InternetHelper;
import com.dorsavan.bravevpn.Helper.LocationRecyclerAdapter;
import com.dorsavan.bravevpn.Helper.Logger;
import com.dorsavan.bravevpn.Helper.RateDialogHelper;
import com.dorsavan.bravevpn.Helper.UIHelper;
import com.dorsavan.bravevpn.Helper.UpdateHelper;
import com.dorsavan.bravevpn.Interface.DataServiceListener;
import com.dorsavan.bravevpn.Interface.PingListener;
import com.dorsavan.bravevpn.Interface.VPNService;
import com.dorsavan.bravevpn.Interface.VpnAdListener;
import com.dorsavan.bravevpn.Interface.VpnUiListener;
import com.dorsavan.bravevpn.Model.Server;
import com.dorsavan.bravevpn.R;
import com.google.android.material.navigation.NavigationView;
import com.stealthcopter.networktools.Ping;
import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements the navigation, VPN, ad and UI listener interfaces so that the drawer, VpnServiceImpl
 * and AdHelper can all call back into this one screen.
 */
public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener,

        VPNService,

        VpnAdListener,
        VpnUiListener,
        AdapterView.OnItemSelectedListener {
    private RelativeLayout PlayButton;
    private NavigationView navigationView;
    private MenuItem nav_update;
    private LinearLayout layout_verify, layout_country;
    private TextView txtBrowse, txtVerify, txtCountry;
    private ProgressBar prgVerify;


    private AdHelper adHelper = null;
    private boolean doubleBackToExitPressedOnce;

    private Dialog LocationDialog;
    private Button btnPing;
    private static RecyclerView RV;
    private LocationRecyclerAdapter adapter;

    private boolean shouldVerifyConnection = true;
    /**
     * Fallback index into the server list, used by setCountryDetails when Server_ID matches no
     * server; it is set in onCreate and in the location list's item click.
     */
    private int configIndex = 0;
    /**
     * Id of the selected server. It is static, so other code sees it across instances; it is read
     * by setCountryDetails and saved under "selected_server_id" after a verified connection.
     */
    public static String Server_ID = "";

    private ImageView imgFlag;
    private int checkTrafficTimeout = 3000;
    private int checkTrafficRetryCount = 2;
    private TextView TimeInfo;


    /**
     * Created while the activity is constructed, so it posts to that thread's looper; ping
     * callbacks use it to update the list adapter.
     */
    private Handler handler = new Handler();

    private VpnServiceImpl vpnService;

    // VPN permission handling field
    ActivityResultLauncher<Intent> activityResultLauncher;

    /**
     * Progress dialog shown while a fresh server list loads; the DataService callbacks act only
     * while it is still showing.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so that every later ad callback's lastLaunchedActivity == this check matches
        // this instance.
        MainApplication.lastLaunchedActivity = this;
        setContentView(R.layout.main_activity);
        MainApplication.currentActivity = "MainActivity";
        // Verification settings are read from Configs once here and passed into the service along
        // with the current server list.
        vpnService = new VpnServiceImpl(
                this,
                DataManager.getVPNServers(),
                this,
                -1,
                Configs.getInstance().getShouldVerifyConnection(),
                Configs.getInstance().getCheckTrafficTimeout(),
                Configs.getInstance().getCheckTrafficRetryCount()
        );
        vpnService.initVpn(false);
        UIHelper.initialize(this);

        // AndroidX requires result launchers to be registered before the activity is started, so
        // this cannot move into a click handler; the consent result goes to
        // onPermissionApplyChanged.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onPermissionApplyChanged(result.getResultCode() == RESULT_OK)
        );


        // Must run before initViews wires the click handlers, because those handlers dereference
        // adHelper and AdHelper.instance.
        initAds();


        initViews();

        // Only one prompt is shown per launch: the update check when an update exists, otherwise
        // the rate dialog.
        if (UpdateHelper.isUpdateAvailable()) {
            UpdateHelper.checkForUpdate(this);
        } else {
            RateDialogHelper.showDialog(this);
        }

        // Picks the starting UI mode from the ad-server flags; outside the ad-server case UIHelper
        // derives the mode from the service's current state.
        if (!MainApplication.isAdServer()) {
            Logger.e("Tester", "MainActivity : firstInit");
            UIHelper.firstInit(VpnServiceImpl.getCurrentState());
        } else if (MainApplication.isConnectedToAdServerForDisconnecting()) {
            Logger.e("Tester", "MainActivity : isConnectedToAdServerForDisconnecting ==> Connected\"");
            UIHelper.changeUiModeToConnected();
        } else if (MainApplication.isAdServer()) {
            Logger.e("Tester", "MainActivity : MainApplication.isAdServer() ==> Disconnected");
            UIHelper.changeUiModeToDisconnected();
        } else {
            Logger.e("Tester", "MainActivity : not MainApplication.isAdServer() ==> Connected");
            UIHelper.changeUiModeToConnected();
        }
        // Restores the saved server only when the state is 3813 and the
        // ad-server-for-disconnecting flag is set; otherwise it starts from the first server, so
        // an empty or missing list skips this step.
        if (DataManager.getVPNServers() != null && DataManager.getVPNServers().size() > 0) {
            String savedServerId = MainApplication.prefManager.ReadString("selected_server_id");
            if (savedServerId != null && !savedServerId.equals("") && VpnServiceImpl.getCurrentState() == 3813 && MainApplication.isConnectedToAdServerForDisconnecting()) {
                Server_ID = savedServerId;
                // getServerIndex turns the id back into a list position, so both paths hand the
                // service an index rather than an id.
                vpnService.SetConfigIndex(vpnService.getServerIndex(Server_ID));
                setCountryDetails();
            } else {
                configIndex = 0;
                Server_ID = DataManager.Servers.get(configIndex).getId();
                vpnService.SetConfigIndex(vpnService.getServerIndex(Server_ID));
                setCountryDetails();
            }
        }


        InitiateLocationWindow();


    }

    /**
     * Looks up the server by Server_ID and shows its flag and label, falling back to the entry at
     * configIndex when no server has that id.
     */
    private void setCountryDetails() {
        String lang = Locale.getDefault().getLanguage();
        Logger.e("Verify", Server_ID);
        Server server = vpnService.findServerById(Server_ID);
        if (server == null) {
            server = DataManager.getVPNServers().get(configIndex);
        }
        imgFlag.setImageResource(server.getFlag());
        // The label is the hostname, or its fa variant, followed by " #" and the id; for example,
        // hostname H and id 12 give "H #12".
        if (lang == "fa") {
            txtCountry.setText(server.getHostname_fa() + " #" + server.getId());
        } else {
            txtCountry.setText(server.getHostname() + " #" + server.getId());
        }


    }

    CountDownTimer verifyTimer;

    /**
     * Resets and hides the verify bar and cancels the timer. The null check lets StopVPN and the
     * failure callbacks call it before any timer was created.
     */
    private void hideProgressBar() {
        prgVerify.setProgress(0);

        layout_verify.setVisibility(View.GONE);
        if (verifyTimer != null) {
            verifyTimer.cancel();
        }

    }

    int verifyTicks = 0;

    /**
     * Shows a bar whose maximum is (retries + 1) × timeout and whose timer runs for retries ×
     * timeout. With 2 retries and a 3000 ms timeout, the maximum is 9000 and the timer lasts 6000
     * ms, so the bar stops near two thirds unless the connection succeeds first.
     */
    private void showProgressBar() {
        layout_verify.setVisibility(View.VISIBLE);
        verifyTicks = 0;
        prgVerify.setMax((Configs.getInstance().getCheckTrafficRetryCount() + 1) *
                Configs.getInstance().getCheckTrafficTimeout());
        // The timer is kept in verifyTimer so hideProgressBar and onConnectedSuccessfully can cancel it.
        verifyTimer = new CountDownTimer((Configs.getInstance().getCheckTrafficRetryCount()) *
                Configs.getInstance().getCheckTrafficTimeout(), 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick comes about a second apart, so progress advances 1000 units per tick
                // to match the millisecond scale of the maximum.
                verifyTicks++;
                Logger.e("Verify", millisUntilFinished + "");
                prgVerify.setProgress(verifyTicks * 1000);
                Logger.e("Verify", millisUntilFinished / 1000 + "");


            }

            @Override
            public void onFinish() {

            }
        };
        verifyTimer.start();
    }

    /**
     * Reuses one shared AdHelper, creating it only when AdHelper.instance is null, and then reads
     * the instance back from that static field.
     */
    public void initAds() {
        if (AdHelper.instance == null) {
            new AdHelper(this, this);
        }
        adHelper = AdHelper.instance;
        // Both fields are re-pointed at this activity every time, so a reused helper calls back
        // into the newest MainActivity and not an older one.
        adHelper.vpnService = this;
        adHelper.adListener = this;


    }

    private int pingPosition = 0;

    public void initViews() {
        ImageView imgDownload = findViewById(R.id.imgDownload);
        ImageView imgShare = findViewById(R.id.imgShare);
        ImageView shareUsTv = findViewById(R.id.share_us_tv);
        PlayButton = findViewById(R.id.frameButton);
        TimeInfo = findViewById(R.id.time_info_tv);
        navigationView = findViewById(R.id.nav_view);
        layout_verify = findViewById(R.id.layout_verify);
        layout_country = findViewById(R.id.layout_country);
        txtBrowse = findViewById(R.id.txtBrowse);
        txtVerify = findViewById(R.id.txtVerify);
        prgVerify = findViewById(R.id.prgVerify);
        imgFlag = findViewById(R.id.imgFlag);
        txtCountry = findViewById(R.id.txtCountry);

        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
        nav_update = findViewById(R.id.nav_update);


        // One listener serves every view and branches on the view id; a view only reaches it if it
        // is registered below.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.imgShare:
                        showShareAppDialog();
                        break;
                    case R.id.imgDownload:
                        IntentHelper.onDownloadClick(MainActivity.this);
                        break;
                    case R.id.frameButton:
                        onPlayButtonClick();
                        break;
                    case R.id.layout_country:
                        // loadRewardedAd returning false means no ad flow started, so the list
                        // opens at once. When it returns true, OnRewardedAdDismissed,
                        // OnRewardedAdTimeout or OnRewardedAdFailedToLoad opens it later.
                        if(!AdHelper.instance.loadRewardedAd(getResources().getString(R.string.loadcountrylist))){
                            Logger.e("Tester","OnClickListener - ShowLocationsWindow");
                            ShowLocationsWindow();
                        }

                        break;
                    case R.id.btnPing:
                        onPingButtonClicked();
                        break;

                    case R.id.share_us_tv:
                        onDrawerClick();
                        break;


                }
            }
        };
        // btnPing is not registered here; InitiateLocationWindow gives it its own listener.
        imgShare.setOnClickListener(onClickListener);
        imgDownload.setOnClickListener(onClickListener);
        shareUsTv.setOnClickListener(onClickListener);
        PlayButton.setOnClickListener(onClickListener);
        layout_country.setOnClickListener(onClickListener);

    }

    /**
     * Any exception from the ping flow is printed and swallowed, so a ping failure does not crash
     * the screen.
     */
    private void onPingButtonClicked() {
        try {
            startPingAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the start-side drawer when it is closed and closes it otherwise.
     */
    public void onDrawerClick() {
        DrawerLayout drawer = findViewById(R.id.main_activity);
        if (!drawer.isDrawerOpen(Gravity.START)) {
            drawer.openDrawer(Gravity.START);
        } else
            drawer.closeDrawer(Gravity.START);
    }

    /**
     * Chooses between three paths. The first restarts the tunnel away from the ad server. The
     * second starts a connection from state 4329, showing the connecting ad if one is loaded. The
     * third disconnects, asking for confirmation only when UIHelper reports a connection.
     */
    public void onPlayButtonClick() {
        // Cleared on every tap so that the next successful connection goes through the
        // connected-ad path in onConnectedSuccessfully.
        VpnServiceImpl.noVerify = false;
        if (MainApplication.isConnectedToAdServer() && !UIHelper.connected) {
            VpnServiceImpl.isTestMode = false;
            UIHelper.canceled = false;
            Logger.e("Tester", "isConnectedToAdServer");
            if (adHelper.isConnectingAdLoaded()) {
                adHelper.showConnectingAd();
            } else {
                Logger.e("Tester", "Disconnect -> onPlayButtonClick");
                // Stop and the ad-server flag change come first; the 400 ms post then switches to
                // connecting and starts the VPN on a later pass of the message loop.
                StopVPN();
                MainApplication.onDisconnectedFromAdServer();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UIHelper.changeUiModeToConnecting();
                        StartVPN();
                    }
                }, 400);
            }
        } else {
            // 4329: tunnel disconnected
            if (VpnServiceImpl.getCurrentState() == 4329) {
                UIHelper.canceled = false;
                Logger.e("Tester", "V2RAY_TUN_DISCONNECTED");
                if (adHelper.isConnectingAdLoaded()) {
                    // When the connecting ad is shown, the VPN start is left to the ad callbacks,
                    // for example OnConnectingAdTimeout, which calls StartVPN.
                    adHelper.showConnectingAd();
                } else {
                    Logger.e("Tester", "Not isConnectingAdLoaded");

                    UIHelper.changeUiModeToConnecting();
                    StartVPN();
                }
            } else {
                Logger.e("Tester", "else");
                if (UIHelper.connected) {
                    showConfirmDisconnectDialog();
                } else {
                    // Reached while neither connected nor in state 4329. Setting canceled makes
                    // onBeforeConnected and onConnectedSuccessfully drop a connection that
                    // completes after this stop.
                    UIHelper.canceled = true;
                    StopVPN();
                    UIHelper.changeUiModeToDisconnected();
                }
            }
        }
    }

    /**
     * The two listeners share through the store listing and directly; the null and false arguments
     * are passed through to ShareDialog unchanged.
     */
    private void showShareAppDialog() {
        ShareDialog shareDialog = new ShareDialog(this, null, null
                , false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.GooglePlayShare(MainActivity.this);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.DirectShare(MainActivity.this);
            }
        });
        shareDialog.show();
    }


    /**
     * Returns true when Android still needs user consent and the consent screen was launched.
     * Callers must then return and wait for onPermissionApplyChanged; false means the VPN may
     * start now.
     */
    private boolean grantPermission() {
        Intent intent = VpnService.prepare(getApplicationContext());
        if (intent != null) {  // user consent for the VPN is still needed
            activityResultLauncher.launch(intent);
        }
        return intent != null;
    }

    /**
     * On grant it replays a tap on the play button, so onPlayButtonClick chooses the branch again.
     * This also happens when the request came from startPingAll. A refusal resets the UI to
     * disconnected.
     */
    private void onPermissionApplyChanged(boolean granted) {
        String msg = granted ? "Permission granted" : "Permission not granted.";
        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
        if (granted) {
            PlayButton.callOnClick();
        } else {
            UIHelper.changeUiModeToDisconnected();
        }
    }

    /**
     * Returns early while the consent screen is open. Otherwise it starts the service only if a
     * network is available, and on no network it falls back to the disconnected UI with a toast.
     */
    @Override
    public void StartVPN() {

        Logger.e("Tester", "StartVPN1 : " + VpnServiceImpl.getCurrentState());
        if (grantPermission()) {
            Logger.e("Tester", "Permission granted.");
            return;
        }

        if (InternetHelper.isNetworkAvailable(this)) {
            vpnService.StartVPN();

        } else {
            Logger.e("Tester", "isNetworkAvailable");
            UIHelper.changeUiModeToDisconnected();
            Toast.makeText(this, "No Internet Connection. Please try later.", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void StopVPN() {
        Logger.e("Tester", "Main -> StopVPN");
        hideProgressBar();
        VpnServiceImpl.stopCheckNetworkTime();
        vpnService.StopVPN();
    }

    /**
     * Called from onDestroy; it hands teardown to the service wrapper.
     */
    @Override
    public void Destroy() {
        vpnService.Destroy();

    }

    @Override
    public void OnConnectedAdLoaded() {

    }

    /**
     * Acts only for the latest launched, non-minimized instance. When on the ad server it
     * reconnects to the last real server before opening ConnectedActivity. onConnectedSuccessfully
     * also calls it directly when no ad should be shown.
     */
    @Override
    public void OnConnectedAdDismissed() {
        if (MainApplication.lastLaunchedActivity == this && !MainApplication.isMinimized) {
            if (MainApplication.isAdServer()) {
                MainApplication.connectToLastServer();
            }
            startActivity(new Intent(getApplicationContext(), ConnectedActivity.class));
        }
    }

    /**
     * The IsTimeoutReached check stops ConnectedActivity from being opened twice, since
     * OnConnectedAdTimeout opens it on its own.
     */
    @Override
    public void OnConnectedAdFailedToLoad() {
        if (MainApplication.isMinimized || isFinishing()) {
            finish();
        } else {
            if (!AdHelper.instance.current.IsTimeoutReached())
                startActivity(new Intent(getApplicationContext(), ConnectedActivity.class));
        }
    }

    @Override
    public void OnConnectingAdFailedToLoad() {

    }

    /**
     * Ends a confirmed disconnect: it forgets the last server, clears the ad-server flag, stops
     * the VPN, updates the UI and opens DisconnectActivity. onDisconnectConfirmed calls it
     * directly when no disconnect ad exists.
     */
    @Override
    public void OnDisconnectedAdDismissed() {
        Logger.e("Tester", "OnDisconnectedAdDismissed -> null lastConnectedServer");
        MainApplication.lastConnectedServer = null;
        MainApplication.onDisconnectedFromAdServerForDisconnecting();
        Logger.e("Tester", "Disconnect -> OnDisconnectedAdDismissed");
        StopVPN();
        UIHelper.changeUiModeToDisconnected();
        startActivity(new Intent(getApplicationContext(), DisconnectActivity.class));
    }

    /**
     * Only state 3813 leads to a stop and DisconnectActivity; in any other state the timeout
     * leaves things as they are.
     */
    @Override
    public void OnDisconnectedAdTimeout() {
        if (MainApplication.lastLaunchedActivity == this) {
            if (MainApplication.isMinimized || isFinishing()) {
                finish();
            } else {
                if (VpnServiceImpl.getCurrentState() == 3813) {
                    vpnService.StopVPN();
                    UIHelper.changeUiModeToDisconnected();
                    MainApplication.onDisconnectedFromAdServerForDisconnecting();
                    startActivity(new Intent(getApplicationContext(), DisconnectActivity.class));
                }

            }
        }
    }

    @Override
    public void OnConnectingAdLoaded() {

    }

    /**
     * Starts the VPN that onPlayButtonClick deferred while the connecting ad was due.
     */
    @Override
    public void OnConnectingAdTimeout() {
        if (MainApplication.lastLaunchedActivity == this) {
            StartVPN();
        }
    }

    /**
     * On minimizing, the UI drops to disconnected unless the ad-server connection is active.
     */
    @Override
    public void OnMinimized() {
        if (!MainApplication.isConnectedToAdServer()) {
            UIHelper.changeUiModeToDisconnected();
        }
    }

    /**
     * Opens the server list after the rewarded ad that gated it in the layout_country click.
     */
    @Override
    public void OnRewardedAdDismissed() {
        if (MainApplication.lastLaunchedActivity == this) {
            Logger.e("Tester","OnRewardedAdDismissed - ShowLocationsWindow");
            ShowLocationsWindow();
        }
    }

    @Override
    public void OnDisonnectedAdLoaded() {

    }

    /**
     * Unlike the timeout path, this clears the ad-server-for-disconnecting flag in any state.
     * DisconnectActivity is skipped once the timeout was reached, because OnDisconnectedAdTimeout
     * may already have opened it.
     */
    @Override
    public void OnDisonnectedAdFailedToLoad() {
        if (MainApplication.lastLaunchedActivity == this) {
            if (MainApplication.isMinimized || isFinishing()) {
                finish();
            } else {
                if (VpnServiceImpl.getCurrentState() == 3813) {
                    vpnService.StopVPN();
                    UIHelper.changeUiModeToDisconnected();
                }
                MainApplication.onDisconnectedFromAdServerForDisconnecting();
                if (!AdHelper.instance.current.IsTimeoutReached())
                    startActivity(new Intent(getApplicationContext(), DisconnectActivity.class));
            }
        }

    }

    /**
     * The fallback that still moves a foreground instance to ConnectedActivity when the connected
     * ad never finishes.
     */
    @Override
    public void OnConnectedAdTimeout() {
        if (MainApplication.lastLaunchedActivity == this) {
            if (MainApplication.isMinimized || isFinishing()) {
                finish();
            } else {
                startActivity(new Intent(getApplicationContext(), ConnectedActivity.class));
            }
        }

    }

    /**
     * Opens the server list when the rewarded ad times out, or finishes the activity if it is
     * minimized or closing.
     */
    @Override
    public void OnRewardedAdTimeout() {
        if (MainApplication.lastLaunchedActivity == this) {
            if (MainApplication.isMinimized || isFinishing()) {
                finish();
            } else {
                Logger.e("Tester","OnRewardedAdTimeout - ShowLocationsWindow");
                ShowLocationsWindow();
            }
        }

    }

    @Override
    public void OnRewardedAdLoaded() {

    }

    /**
     * Skipped once the timeout was reached, because OnRewardedAdTimeout has already opened the
     * list.
     */
    @Override
    public void OnRewardedAdFailedToLoad() {
        if (MainApplication.lastLaunchedActivity == this) {
            if (!AdHelper.instance.current.IsTimeoutReached()) {
                Logger.e("Tester","OnClickListener - ShowLocationsWindow");
                ShowLocationsWindow();
            }
        }

    }

    /**
     * Handles known drawer items and then closes the drawer; an unknown id returns true with the
     * drawer left open.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_update) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Configs.getInstance().getDownLink())));
        } else if (id == R.id.nav_share) {
            showShareAppDialog();
        } else if (id == R.id.nav_privacy) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Configs.getInstance().getPrivacyUrl())));
        } else if (id == R.id.nav_contact_us) {
            IntentHelper.contactUs(this);
        } else if (id == R.id.nav_rate) {
            RateDialogHelper.showRate(this);
        } else {
            return true;
        }


        DrawerLayout drawer = findViewById(R.id.main_activity);
        drawer.closeDrawer(Gravity.START);
        return true;
    }


    /**
     * Pings every server in adapter.servers, the filtered list currently shown, and not the full
     * list. Each result is stored on the Server and then pushed to the adapter through handler so
     * that views change on the looper thread.
     */
    private void pingServerWithVerify() {
        Logger.e("Tester", "pingServerWithVerify");
        PingWithVerify pingWithVerify = new PingWithVerify(this, adapter.servers, new PingListener() {
            @Override
            public void setPing(Server server, long ping) {
                Logger.e("Tester", "Ping : " + server.getIp() + " => " + ping);
                server.setPing(ping);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setPing(server);
                    }
                });
            }

            @Override
            public void startPinging(Server server) {
                adapter.updateUI();
            }

            @Override
            public void endPinging(Server server) {
                adapter.updateUI();
            }
        });
        pingWithVerify.pingWithVerify();
    }

    /**
     * Asks for VPN consent first, then tears down the running service and waits 1000 ms before
     * starting the verified ping run.
     */
    private void startPingAll() {
        if (grantPermission()) {
            Logger.e("Tester", "Permission granted.");
            return;
        }
        pingPosition = 1;
        VpnServiceImpl.DestroyService();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pingServerWithVerify();
            }
        }, 1000);
    }

    private void pingServer() {
        Server server = DataManager.Servers.get(pingPosition);
        Logger.e("Tester", "Ping : " + server.getIp());
        Ping.onAddress(server.getIp()).setTimeOutMillis(1000).setTimes(3).doPing(new Ping.PingListener() {
            @Override
            public void onResult(PingResult pingResult) {

            }

            @Override
            public void onFinished(PingStats pingStats) {
                Logger.e("Tester", "Ping : " + server.getIp() + " => " + pingStats.getAverageTimeTaken());
                server.setPing(pingStats.getAverageTimeTaken());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setPing(server);
                    }
                });
                pingPosition++;
                if (DataManager.getVPNServers().size() > pingPosition) {
                    pingServer();
                }
            }

            @Override
            public void onError(Exception e) {
                Logger.e("Tester", "Ping : " + server.getIp() + " erorr.");
                server.setPing(-1.0F);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setPing(server);
                    }
                });
                pingPosition++;
                if (DataManager.getVPNServers().size() > pingPosition) {
                    pingServer();
                }
            }
        });
    }

    /**
     * Exits only on a second press within 1000 ms. The first press shows a toast and sets the
     * flag, and the delayed runnable clears it again.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.ea_double_back_btn), Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        Destroy();
        super.onDestroy();
    }


    /**
     * Gives callers of the VPNService interface this activity as their Activity.
     */
    @Override
    public Activity Context() {
        return this;
    }

    /**
     * The dialog cannot be dismissed by tapping outside it, so the user must pick a button; the
     * negative button changes nothing and the connection stays up.
     */
    public void showConfirmDisconnectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.disconnectdialog);
        builder.setCancelable(false);

        builder.setTitle(getResources().getString(R.string.disconnectmessage))
                .setPositiveButton(getResources().getString(R.string.rd_positive), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onDisconnectConfirmed();

                    }
                })
                .setNegativeButton(getResources().getString(R.string.rd_negative), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        builder.show();
    }

    /**
     * With a disconnect ad that is ready, the ad is shown. With one that is not ready, loading
     * starts and the ad callbacks finish the disconnect later. Without one, the disconnect
     * completes at once through OnDisconnectedAdDismissed.
     */
    private void onDisconnectConfirmed() {
        if (adHelper.isDisconnectAdExists()) {
            if (adHelper.isDisconnectAdReady()) {
                adHelper.showDisconnectedAd();
            } else {
                adHelper.loadDisconnectedAd(getResources().getString(R.string.vpndisconnecting), true);
            }
        } else {
            OnDisconnectedAdDismissed();
        }
    }

    /**
     * Builds the server-list dialog once; ShowLocationsWindow only shows this stored dialog, so
     * this must run before it, as onCreate ensures.
     */
    public void InitiateLocationWindow() {
        LocationDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        LocationDialog.setContentView(R.layout.activity_server_list);

        btnPing = LocationDialog.findViewById(R.id.btnPing);
        btnPing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPingButtonClicked();
            }
        });


        Spinner spinner = LocationDialog.findViewById(R.id.status_spinner);
        // The listener is attached before the adapter and the setSelection call below, so the
        // chosen status filter reaches onItemSelected.
        spinner.setOnItemSelectedListener(this);

        // This local adapter is the spinner's; the server list adapter is the field reached as
        // this.adapter.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this
                , R.array.server_status, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        RV = LocationDialog.findViewById(R.id.rv);

        // Showing the dialog disables layout_country so it cannot be opened twice, and dismissing
        // it enables the row again and clears test mode.
        LocationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                VpnServiceImpl.isTestMode = false;
                layout_country.setEnabled(true);
            }
        });
        LocationDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                layout_country.setEnabled(false);

            }
        });

        RV.setLayoutManager(new LinearLayoutManager(this));
        // Taps are ignored in test mode. A tap's position is in the filtered list, so indexOf maps
        // it back to DataManager.Servers; for example, a list showing [S4, S7] tapped at 1
        // resolves to wherever S7 sits in the full list.
        this.adapter = new LocationRecyclerAdapter(DataManager.getVPNServers(), new LocationRecyclerAdapter.OnItemListener() {
            @Override
            public void OnItemClick(int position) {
                if (!VpnServiceImpl.isTestMode) {
                    position = DataManager.Servers.indexOf(MainActivity.this.adapter.servers.get(position));
                    configIndex = position;
                    UIHelper.canceled = false;
                    Server_ID = DataManager.Servers.get(position).getId();
                    vpnService.SetConfigIndex(position);
                    setCountryDetails();
                    // Picking a server while in state 3813 stops the current tunnel and shows the
                    // disconnected UI.
                    if (VpnServiceImpl.getCurrentState() == 3813) {
                        StopVPN();
                        UIHelper.changeUiModeToDisconnected();
                    }
                    LocationDialog.dismiss();
                }
            }
        });
        RV.setAdapter(this.adapter);
        // Starts the spinner on its sixth entry, which applies that filter through onItemSelected.
        spinner.setSelection(5);

        LocationDialog.findViewById(R.id.ic_back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocationDialog.dismiss();
            }
        });

        // In test mode the list opens as soon as it is built.
        if (Configs.getInstance().isTestModeOn()) {
            ShowLocationsWindow();
        }
    }

    public void ShowLocationsWindow() {
        LocationDialog.show();
    }

    /**
     * Shows the session duration, but not while on the ad server.
     */
    @Override
    public void OnStatReceived() {
        if (!MainApplication.isConnectedToAdServer()) {
            TimeInfo.setText(VpnServiceImpl.Duration);
        }
    }

    @Override
    public void onConnecting() {

    }

    /**
     * Does nothing after a user cancel. Otherwise it records the service's chosen server id,
     * starts the verify bar when verification is on and refreshes the flag and label.
     */
    @Override
    public void onBeforeConnected() {
        if (UIHelper.canceled) return;
        if (VpnServiceImpl.selectedServer != null) {
            Server_ID = VpnServiceImpl.selectedServer.getId();
            Logger.e("Tester", VpnServiceImpl.selectedServer.getIp());
        }
        if (Configs.getInstance().getShouldVerifyConnection()) {
            checkTrafficTimeout = Configs.getInstance().getCheckTrafficTimeout();
            checkTrafficRetryCount = Configs.getInstance().getCheckTrafficRetryCount();
            showProgressBar();
        }
        setCountryDetails();
    }

    /**
     * Switches to the connected UI only when not on the ad server.
     */
    @Override
    public void onConnected() {
        if (!MainApplication.isConnectedToAdServer()) {
            UIHelper.changeUiModeToConnected();
        }
    }

    /**
     * Stops the verify countdown first. Then it either accepts the connection or, if the user
     * cancelled meanwhile, shows the disconnected UI and stops the VPN.
     */
    @Override
    public void onConnectedSuccessfully() {

        if (verifyTimer != null) {
            verifyTimer.cancel();
        }
        if (!UIHelper.canceled) {
            hideProgressBar();
            UIHelper.changeUiModeToConnected();

            // The network checker timer runs only when a disconnect check or forced disconnect is
            // enabled and the tunnel is not to the ad server.
            if ((Configs.getInstance().isDisconnectCheckerEnabled()
                    || Configs.getInstance().isForceDisconnectEnabled())
                    && !MainApplication.isConnectedToAdServer()
                    && !MainApplication.isAdServer()
            ) {
                Logger.e("Tester", "MainActivity : onConnectedSuccessfully -startCheckNetworkTimer ");
                VpnServiceImpl.startCheckNetworkTimer(this,
                        getString(R.string.vpn_disconnected),
                        Configs.getInstance().getDisconnectInterval(),
                        Configs.getInstance().getForceDisconnectInterval(),
                        Configs.getInstance().isDisconnectCheckerEnabled(),
                        Configs.getInstance().isForceDisconnectEnabled()
                );
            }

            MainApplication.lastConnectedServer = VpnServiceImpl.selectedServer;
            Logger.e("Tester", "onConnectedSuccessfully -> set lastConnectedServer");

            // With noVerify set, no ad or navigation follows. Otherwise, when ads are off or
            // another activity was launched last, it goes straight to OnConnectedAdDismissed,
            // which repeats its own foreground check.
            if (!VpnServiceImpl.noVerify) {
                if (!Configs.getInstance().isAdmobEnabled() || MainApplication.lastLaunchedActivity != this) {
                    OnConnectedAdDismissed();
                } else {
                    adHelper.loadConnectedAd(getResources().getString(R.string.vpnconnecting));
                }
            }
            // Saved so that the next onCreate can restore this server.
            MainApplication.prefManager.SaveStringData("selected_server_id", Server_ID);
        } else {
            Logger.e("Tester", "Disconnect -> onConnectedSuccessfully");
            UIHelper.changeUiModeToDisconnected();
            StopVPN();
        }

    }

    /**
     * Hides the verify bar when the server is unreachable; the UI mode and service state are left
     * to other callbacks.
     */
    @Override
    public void onServerNotReachable() {
        hideProgressBar();
    }

    @Override
    public void onDisconnected() {

    }

    /**
     * Runs only while a MainActivity is the last launched activity. It drops the last server,
     * stops the VPN, resets the UI and then reloads the server list from the network.
     */
    @Override
    public void onVpnCompletelyFailedToConnect() {
        if (!(MainApplication.lastLaunchedActivity instanceof MainActivity))
            return;  //not this activity
        MainApplication.lastConnectedServer = null;
        Logger.e("Tester", "onVpnCompletelyFailedToConnect");
        vpnService.StopVPN();
        hideProgressBar();
        UIHelper.changeUiModeToDisconnected();


        DataService data = new DataService(MainApplication.lastLaunchedActivity, new DataServiceListener() {
            @Override
            public void onGetDataFromServerFinished() {
                // The isShowing check makes the retry run only while the loading dialog is up. On
                // success it swaps in the new list and reconnects from index 0.
                if (pd != null && pd.isShowing()) {
                    Logger.e("Tester", "VPNServiceImpl.onGetDataFromServerFinished");
                    pd.dismiss();
                    vpnService.SetServersSource(DataManager.getVPNServers());
                    vpnService.SetConfigIndex(0);
                    UIHelper.changeUiModeToConnecting();
                    StartVPN();
                }
            }

            @Override
            public void onGetDataFromServerFailed() {
                if (pd != null && pd.isShowing()) {
                    Logger.e("Tester", "VPNServiceImpl.onGetDataFromServerFailed");
                    pd.dismiss();
                }
                // When loading fails, the only choice offered is restarting the app.
                UIHelper.showServiceNotAvailable(MainApplication.lastLaunchedActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Restart App.
                        UIHelper.RestartApp();
                    }
                });
            }
        });
        // pd is created and shown before load starts, since both callbacks act only while pd is
        // showing.
        pd = JavaCodes.showProgressDialog(MainApplication.lastLaunchedActivity, "Loading fresh servers...");
        pd.show();
        data.load(MainApplication.lastLaunchedActivity);
    }

    /**
     * Replaces adapter.servers with the servers whose status code matches the chosen label, or
     * with the full list for "all". For example, "unreachable" maps to 4 and keeps only servers
     * with getStatus() == 4.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        String[] item_array = getResources().getStringArray(R.array.server_status);
        if (item_array[position].toLowerCase(Locale.ROOT).equals("all")) {
            adapter.servers = DataManager.Servers;
            adapter.notifyDataSetChanged();

        } else {
            // server status codes used by the filter
            int filter = 0;
            // Labels are lowercased with Locale.ROOT so the device language cannot change the
            // match; a label not listed keeps filter 0, the same code as "registered".
            switch (item_array[position].toLowerCase(Locale.ROOT)) {
                case "active":
                    filter = 1;
                    break;
                case "inactive":
                    filter = 2;
                    break;
                case "blacklisted":
                    filter = 5;
                    break;
                case "unreachable":
                    filter = 4;
                    break;
                case "registered":
                    filter = 0;
                    break;
            }
            ArrayList<Server> newlist = new ArrayList<>();
            for (Server srv : DataManager.Servers) {
                if (srv.getStatus() == filter) {
                    newlist.add(srv);
                }
            }
            adapter.servers = newlist;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With nothing selected, the current filter stays in place.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
