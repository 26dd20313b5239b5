/*
 * Runs the login screen. It loads a server catalog for each protocol into the server spinner,
 * checks the entered credentials and server, and asks for VPN permission. It then starts one of
 * three tunnel paths, chosen by the protocol number. onServerList makes submit clickable and
 * replays a login deferred through pendingLogin. The OpenVPN path registers this activity as a
 * VpnStatus state listener, and handleStateChange reacts once per attempt to the first decisive
 * level: it either persists the choice and opens TunnelActivity or shows an error. The protocol,
 * credential and server fields are shared by submit, onActivityResult and the tunnel starters, and
 * they are kept across recreation through the instance-state bundle.
 */
package net.velvemex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.openconnect.VpnProfile;
import app.openconnect.core.OpenVpnService;
import app.openconnect.core.ProfileManager;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashSet;
import java.util.List;

import net.velvemex.R;
import net.velvemex.models.ServerCatalog;
import net.velvemex.models.ServerEndpoint;
import net.velvemex.profile.VpnProfileLoader;
import net.velvemex.server.AppListManager;
import net.velvemex.server.ServerApiProvider;
import net.velvemex.server.ServerListListener;
import net.velvemex.server.ServerListLoader;
import net.velvemex.tunnel.process.StunnelManager;
import net.velvemex.services.VelveMexConnection;
import net.velvemex.services.VelveMexService;
import net.velvemex.registry.ServiceRegistry;
import net.velvemex.ui.ProtocolListener;
import net.velvemex.ui.ProtocolSpinner;
import net.velvemex.ui.SpinnerManager;
import net.velvemex.util.VelveMexUtils;
import net.velvemex.util.PreferenceStore;

public class LoginActivity extends BaseActivity implements VpnStatus.StateListener, ServerListListener, ProtocolListener {
	static final String TAG = LoginActivity.class.getSimpleName();
	LinearLayout loadingView;
	Spinner serverSpinner;
	EditText usernameField;
	EditText passwordField;
	CheckBox rememberCheckBox;
	Spinner protocolSpinner;
	TextView websiteLinkText;
	View websiteLinkView;
	Button submitButton;
	TextView privacyText;
	FrameLayout privacyFrame;
	ImageView settingButton;
	ImageView logoView;
	ImageView backgroundIv;
	/**
	 * Static, so it outlives any single activity instance; onStart reads it to jump straight to
	 * TunnelActivity when a tunnel is already up.
	 */
	private static boolean runningTunnel = false;
	/**
	 * Checked and cleared in onServerList, which then calls submit once; clearing it before that
	 * call keeps the replay from repeating.
	 */
	private boolean pendingLogin = false;

	public static boolean isTunnelRunning() {
		return runningTunnel;
	}

	public static void setTunnelRunning(boolean running) {
		runningTunnel = running;
	}

	VelveMexConnection serviceConnection;
	private BroadcastReceiver mTunnelReceiver = new TunnelStartReceiver(this);
	private BroadcastReceiver mVpnStateReceiver = new VpnStateReceiver(this);
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * The level handleStateChange saw last. resetVpnState sets it back to not-connected before
	 * each OpenVPN attempt, so a later not-connected report is judged by what came just before it
	 * in the same attempt.
	 */
	private ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

	private void startProtocolAct() {
		Intent intent = new Intent(getApplicationContext(), TunnelActivity.class);
		startActivity(intent);
	}

	/**
	 * Records the session before opening TunnelActivity. It stores the uptime in milliseconds as
	 * the start mark, which does not count deep sleep, along with the protocol, the host (empty
	 * when no server is selected) and the uuid last passed to setConnectedVPN, which stays null
	 * until that call arrives.
	 */
	final void startLaunchIntent(int protocol) {
		String currentServer = selectedServer != null ? selectedServer.getHost() : "";
		prefs.setDuration(SystemClock.uptimeMillis());
		prefs.setCurrentProtocol(protocol);
		prefs.setCurrentServer(currentServer);
		prefs.setCurrentOpenVpnUuid(connectedUuid);
		Intent launchIntent = new Intent(getApplicationContext(), TunnelActivity.class);
		launchIntent.putExtra("PROTOCOL", websiteUrl);
		startActivity(launchIntent);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TV and car-mode devices are held in landscape, and all others in portrait.
		if (VelveMexUtils.isTelevision(this) || VelveMexUtils.isCarMode(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		backgroundIv = findViewById(R.id.backgroundIv);
		loadingView = findViewById(R.id.activity_login_loading_view);
		serverSpinner = findViewById(R.id.activity_login_server_list_sp);
		usernameField = findViewById(R.id.activity_login_username_et);
		passwordField = findViewById(R.id.activity_login_password_et);
		rememberCheckBox = findViewById(R.id.activity_login_cb);
		protocolSpinner = findViewById(R.id.activity_login_protocol_type_sp);

		websiteLinkText = findViewById(R.id.activity_login_hyperlink);
		websiteLinkView = findViewById(R.id.activity_login_hyperlink_view);

		submitButton = findViewById(R.id.activity_login_submit_btn);
		privacyText = findViewById(R.id.activity_login_privacy_tv);
		privacyFrame = findViewById(R.id.activity_login_privacy_frame);
		settingButton = findViewById(R.id.activity_login_setting_btn);
		logoView = findViewById(R.id.image_website_logo);

		// restoreState runs first, then initManagers creates the helpers, then applyStyling, which
		// needs the views looked up above.
		restoreState(savedInstanceState);
		initManagers();
		applyStyling(getApplicationContext());

		// Touch devices get cursor handling and keyboard dismissal on background taps; on TV,
		// focus listeners go on the spinners, checkbox and button instead.
		if (!VelveMexUtils.isTelevision(this)) {
			usernameField.setOnFocusChangeListener(new CursorFocusListener(this));
			backgroundIv.setOnClickListener(new HideKeyboardClickListener(this));
		} else {
			protocolSpinner.setOnFocusChangeListener(new AlphaFocusListener(this));
			serverSpinner.setOnFocusChangeListener(new FieldAlphaFocusListener(this));
			rememberCheckBox.setOnFocusChangeListener(new KeyboardHidingFocusListener(this));
			submitButton.setOnFocusChangeListener(new PanelAlphaFocusListener(this));
		}
		privacyText.setOnClickListener(new PrivacyClickListener(this));
		// The tunnel-start action comes through the in-process LocalBroadcastManager, while the
		// VPN status action uses a context receiver; onDestroy unregisters each through the
		// channel it was registered on.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("next.vpn.start_tunnel");

		mLocalBroadcastManager.registerReceiver(mTunnelReceiver, filter1);
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("app.openconnect.VPN_STATUS");
		registerReceiver(mVpnStateReceiver, filter2);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_login;
	}

	/**
	 * A null bundle, as on first launch, leaves every field as it is; a missing key falls back to
	 * the value already held.
	 */
	private void restoreState(Bundle savedInstanceState) {
		System.out.println("Restoring check");
		if (savedInstanceState != null) {
			System.out.println("Restoring");
			username = savedInstanceState.getString("username", username);
			password = savedInstanceState.getString("password", password);
			websiteUrl = savedInstanceState.getString("website_url", websiteLinkHtml);
			protocol = savedInstanceState.getInt("protocol", protocol);
			Serializable ss = savedInstanceState.getSerializable("server");
			selectedServer = ss != null ? (ServerEndpoint) ss : selectedServer;
		}
	}

	/**
	 * prefs is fetched before ServerListLoader and SpinnerManager, which take it in their
	 * constructors; this is passed twice so the activity serves as both context and the listener
	 * that gets onServerList.
	 */
	private void initManagers() {
		protocolSpinnerHelper = new ProtocolSpinner(protocolSpinner, getApplicationContext(), this);
		prefs = ServiceRegistry.getService(PreferenceStore.class);
		serverListLoader = new ServerListLoader(this, this, prefs, ServiceRegistry.getService(VelveMexUtils.class));
		serverListManager = new SpinnerManager(serverSpinner, this, prefs);
		serverListManager.setLayout(loadingView);
		loginService = new ServerApiProvider(getApplicationContext());
	}

	private void applyStyling(Context context) {
		// Both fields are black while focused and light grey otherwise, through styleEditText.
		final int color = getResources().getColor(R.color.next_vpn_light_grey);
		styleEditText(usernameField, Color.BLACK, color);
		styleEditText(passwordField, Color.BLACK, color);
		Typeface typeface = VelveMexUtils.loadFont(context);
		usernameField.setTypeface(typeface);
		passwordField.setTypeface(typeface);
		rememberCheckBox.setTypeface(typeface);
		submitButton.setTypeface(typeface);
	}

	@Override protected void onStart() {
		super.onStart();

		// The service is started as well as bound, so it keeps running after onStop unbinds it; a
		// service that is only bound with BIND_AUTO_CREATE ends with its last binding.
		Intent intent = new Intent(this, VelveMexService.class);
		startService(intent);
		serviceConnection = new VelveMexConnection(new ServiceBindCallback(this));
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

		prefs = ServiceRegistry.getService(PreferenceStore.class);

		// A running tunnel with a stored protocol other than -1 opens TunnelActivity, and the form
		// below is still filled from preferences.
		if (isTunnelRunning() && prefs.getCurrentProtocol() != -1) {
			startProtocolAct();
		}

		rememberCheckBox.setChecked(prefs.isSaveUserSettings());
		protocolSpinnerHelper.setProtocol(prefs.getProtocol());
		protocolSpinnerHelper.selectProtocolByValue(prefs.getProtocol());
		usernameField.setText(prefs.getUsername());
		passwordField.setText(prefs.getPassword());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The server list stays hidden until the refresh delivers onServerList, which shows it
		// again; the closed-on-exit flag is consumed once and turns the next refresh into a forced
		// one.
		serverListManager.setVisibleDelayed(false);
		if (prefs.isAppClosedOnExit()) {
			prefs.setAppClosedOnExit(false);
			serverListLoader.setForceRefresh(true);
		}
		serverListLoader.refreshServerList(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// unbindService throws IllegalArgumentException for a connection that is not registered,
		// so it is called only while bound, and the flag is cleared so that a repeated onStop
		// skips it.
		if (serviceConnection.isBound()) {
			unbindService(serviceConnection);
			serviceConnection.setBound(false);
		}
	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		System.out.println("Saving");
		// The keys match those read in restoreState, and selectedServer goes in as a Serializable.
		outState.putString("username", username);
		outState.putString("password", password);
		outState.putSerializable("server", selectedServer);
		outState.putInt("protocol", protocol);
		outState.putString("website_url", websiteUrl);
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		mLocalBroadcastManager.unregisterReceiver(mTunnelReceiver);
		unregisterReceiver(mVpnStateReceiver);
		// Also removes the state listener when an OpenVPN attempt is still open, because
		// handleStateChange only removes it after a decisive level.
		VpnStatus.removeStateListener(this);
	}

	@Override
	public void onProtocolChanged(int newProtocol) {
		// Hides the list and refreshes with true; onResume passes false.
		serverListManager.setVisibleDelayed(false);
		serverListLoader.refreshServerList(true);
	}

	@Override
	public void onServerList(ServerCatalog response) {
		serverCatalog = response;
		protocol = protocolSpinnerHelper.getSelectedProtocol();
		websiteUrl = response.getMessage();
		// An empty message gives an empty link; a message X gives <a href='X'>website</a>.
		websiteLinkHtml = response.getMessage().isEmpty() ? "" : "<a href='" + websiteUrl + "'>website</a>";
		logoView.setOnClickListener(new LoginWebLinkClickListener(this));
		List<String> serverNames = response.getServerNamesAt(protocol);
		serverListManager.setItems(protocol, serverNames);
		serverListManager.restoreSelection();
		serverListManager.setVisibleDelayed(true);
		submitButton.setClickable(true);
		if (pendingLogin) {
			pendingLogin = false;
			submit(submitButton);
		}
	}

	public void submit(View view) {
		// Disabled at once so repeated taps do not start a second attempt, and every branch that
		// stops early enables it again. Without a loaded catalog nothing happens, and the button
		// stays disabled until the next onServerList.
		submitButton.setClickable(false);
		if (serverCatalog != null) {
			protocol = protocolSpinnerHelper.getSelectedProtocol();
			username = usernameField.getText().toString();
			password = passwordField.getText().toString();
			// The position indexes the server list of the current protocol. An empty or hidden list
			// has no valid position, so it keeps the last server and gets the select-server message.
			selectedServer = !serverListManager.hasItems() ? selectedServer : serverCatalog
					.getServersAt(protocol).get(serverListManager.getSelectedPosition());
			if (selectedServer == null && serverListManager.hasItems()) {
				throw new IllegalStateException("Got empty server");
			} else if (username.isEmpty() || password.isEmpty()) {
				Toast.makeText(getApplicationContext(), getString(R.string.info_enter_username_password), Toast.LENGTH_LONG)
						.show();
				submitButton.setClickable(true);
			} else if (!serverListManager.hasItems()) {
				Toast.makeText(getApplicationContext(), getString(R.string.info_select_server), Toast.LENGTH_LONG).show();
				submitButton.setClickable(true);
			} else {
				// VpnService.prepare returns an intent only while VPN permission has not been
				// granted; otherwise the result handler is called directly with RESULT_OK, as if
				// the prompt had been accepted.
				Intent intent = VpnService.prepare(getApplicationContext());
				if (intent != null) {
					this.startActivityForResult(intent, 1);
				} else {
					this.onActivityResult(1, Activity.RESULT_OK, null);
					submitButton.setClickable(true);
				}
			}
		}
	}

	public void setting(View view) {
		Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		// Request 1 follows the VPN permission prompt, request 2 starts the prepared OpenVPN profile
		if (request == 1) {
			if (result == Activity.RESULT_OK) {
				// Protocols 0 and 1 take the VelveMex login path, 2 and 3 take OpenVPN, and 4
				// takes OpenConnect; any other value starts nothing.
				switch (protocol) {
					case 0:
					case 1: {
						startVelveMexTunnel();
						break;
					}
					case 2:
					case 3: {
						startOpenVpnTunnel();
						break;
					}
					case 4: {
						startOpenConnectTunnel();
						break;
					}
				}
			}
		} else if (request == 2 && result == Activity.RESULT_OK) {
			de.blinkt.openvpn.core.ProfileManager.setConnectedVpnProfile(this, vpnProfile);
			VPNLaunchHelper.startOpenVpn(vpnProfile, this.getBaseContext());
		}
	}

	private void startOpenConnectTunnel() {
		// ProfileManager.init runs before create, and the new profile reaches OpenVpnService
		// through VpnServiceConnection once the bind completes.
		ProfileManager.init(this);
		VpnProfile profile = ProfileManager.create(selectedServer.getPort());

		Intent intent = new Intent(getBaseContext(), OpenVpnService.class);

		bindService(intent, new VpnServiceConnection(this, profile), Context.BIND_AUTO_CREATE);
	}
	de.blinkt.openvpn.VpnProfile vpnProfile;
	/**
	 * Set once handleStateChange has acted on a decisive level, so later updates of the same
	 * attempt are ignored; resetVpnState clears it.
	 */
	private boolean stateHandled;
	private String connectedUuid;

	private void startOpenVpnTunnel() {
		// The progress dialog is dismissed by validateAndStart or handleStateChange; both
		// exception types are only printed here.
		getDialogManager().showProgress(getString(R.string.connecting_to_server));
		try {
			connectToServer(username, password, selectedServer);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (de.blinkt.openvpn.core.ConfigParser.ConfigParseError parseError) {
			parseError.printStackTrace();
		}
	}

	private void connectToServer(String username, String password, ServerEndpoint selectedServer)
			throws IOException, de.blinkt.openvpn.core.ConfigParser.ConfigParseError {
		// Registers the state listener before the profile is loaded, so status updates from the
		// launch reach handleStateChange.
		resetVpnState();
		HashSet<String> excludedPackages = null;
		// The excluded package set is read only on API 21 and up; older versions pass null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			excludedPackages = AppListManager.getExcludedPackages(this);
		}
		LoginResultCallback callback = new LoginResultCallback(this, selectedServer, username, password);
		VpnProfileLoader loader = new VpnProfileLoader(callback, this, selectedServer, excludedPackages);
		// The loader runs asynchronously, and its result goes to LoginResultCallback, which
		// carries the server and the credentials.
		loader.execute();
	}

	private void resetVpnState() {
		stateHandled = false;
		lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
		VpnStatus.addStateListener(this);
	}

	/**
	 * Copies the credentials into the profile before it is checked and started.
	 */
	void configureProfile(de.blinkt.openvpn.VpnProfile vpnProfile, ServerEndpoint selectedServer, String username, String password) {
		vpnProfile.mUsername = username;
		vpnProfile.mPassword = password;
		validateAndStart(vpnProfile, selectedServer);
	}

	private void validateAndStart(de.blinkt.openvpn.VpnProfile vpnProfile, ServerEndpoint selectedServer) {
		// checkProfile returns a string resource id, and only no_error_found lets the profile
		// start; any other id becomes the dialog message. Starting happens on a VpnStartThread,
		// off the UI thread.
		int error = vpnProfile.checkProfile(this);
		if (error != R.string.no_error_found) {
			showErrorDialog(error);
			getDialogManager().dismissProgress();
		} else {
			VpnStartThread thread = new VpnStartThread(this, vpnProfile, selectedServer);
			thread.start();
		}
	}

	private void showErrorDialog(int error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.config_error_found);
		builder.setMessage(error);
		builder.setPositiveButton(android.R.string.ok, new FinishOnClickListener(this));
		builder.show();
	}

	private void startVelveMexTunnel() {
		getDialogManager().showProgress(getString(R.string.connecting_to_server));
		loginToServer(username, password, selectedServer.getPort(), selectedServer.getPriority(),
				new LoginSuccessCallback(this));
	}

	private void loginToServer(String username, String password, String host, int port, ResultListener callback) {
		// Port 0 means the host alone: host h with port 443 gives "h:443", while port 0 gives "h".
		String server = port != 0 ? host + ":" + port : host;
		LoginCheckCallback checkCallback = new LoginCheckCallback(this, callback, username, password);
		// The callbacks nest: the response wrapper passes results to the check callback, which
		// then hands them to the caller's callback.
		LoginResponseCallback responseCallback = new LoginResponseCallback(this, checkCallback);
		loginService.getServerApiForHost(server).login(username, password, responseCallback);
	}

	void checkAuthFailure(String username, String password) {
		// Builds a token from the credentials and asks the default API for the failure reason; the
		// answer reaches AuthFailureCallback through the same response wrapper that login uses.
		String token = ServiceRegistry.getService(VelveMexUtils.class).buildAuthToken(username, password);
		loginService.getServerApi()
				.getAuthFailedReason(token, new LoginResponseCallback(this, new AuthFailureCallback(this)));
	}

	final void persistSelection() {
		// Stores the protocol and the state of the remember box; credentials are written only
		// while the box is checked.
		setTunnelRunning(true);
		prefs.setProtocol(protocol);
		prefs.setSaveUserSettings(rememberCheckBox.isChecked());
		if (rememberCheckBox.isChecked()) {
			saveCredentials();
		}
	}

	@Override
	public void onBackPressed() {
		// Sends the task to the background instead of finishing, so this instance and its fields
		// stay alive.
		moveTaskToBack(true);
	}

	private void saveCredentials() {
		prefs.setUsername(username);
		prefs.setPassword(password);
	}

	ServerCatalog serverCatalog;
	String username;
	String password;
	String websiteUrl;
	int protocol;
	ServerEndpoint selectedServer;
	ServerListLoader serverListLoader;
	private ProtocolSpinner protocolSpinnerHelper;
	SpinnerManager serverListManager;
	PreferenceStore prefs;

	private ServerApiProvider loginService;
	private String websiteLinkHtml;

	private void styleEditText(final EditText editText, final int onFocusColor, final int offFocusColor) {
		editText.setOnFocusChangeListener(new FocusColorListener(this, editText, onFocusColor, offFocusColor));
		// Applies the unfocused colour at once; FocusColorListener then switches between the two
		// colours as focus changes.
		editText.getBackground().setColorFilter(offFocusColor, PorterDuff.Mode.SRC_ATOP);
	}

	@Override
	public void updateState(String state, String logmessage, int localizedResId,
			final ConnectionStatus level) {
		// Hands the update to the UI thread through LoginStateRunnable, because handling it
		// touches dialogs and starts activities.
		runOnUiThread(new LoginStateRunnable(this, state, logmessage, localizedResId, level));
	}

	@Override public void setConnectedVPN(String uuid) {
		// Kept for startLaunchIntent, which stores it in preferences.
		connectedUuid = uuid;
	}


	final void handleStateChange(String state, String logmessage, int localizedResId,
			ConnectionStatus level) {

		Log.d(TAG, "handleStateChange: " + state + " : " + logmessage);

		// Three kinds of level are decisive: auth failure, connected, and not-connected when the
		// level before it explains the end. Any other level only updates lastLevel.
		if (!stateHandled) {
			// On auth failure the progress dialog stays up while checkAuthFailure fetches the
			// reason.
			final boolean authFailed = level == ConnectionStatus.LEVEL_AUTH_FAILED;
			boolean shouldHandle = false;

			if (level == ConnectionStatus.LEVEL_AUTH_FAILED) {
				shouldHandle = true;
			} else if (level == ConnectionStatus.LEVEL_CONNECTED) {
				persistSelection();
				startLaunchIntent(protocol);
				shouldHandle = true;

			} else if (level == ConnectionStatus.LEVEL_NOTCONNECTED) {
				// The previous level tells why the connection ended
				int message = R.string.error_unknown;

				// For example, NONETWORK followed by NOTCONNECTED shows the network error, and
				// UNKNOWN_LEVEL followed by NOTCONNECTED shows the unknown error.
				if (lastLevel == ConnectionStatus.LEVEL_NONETWORK) {
					message = R.string.error_network;
					shouldHandle = true;
				} else if (lastLevel == ConnectionStatus.UNKNOWN_LEVEL) {
					shouldHandle = true;
				} else if (lastLevel == ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET) {
					message = R.string.error_no_server_reply;
					shouldHandle = true;
				} else if (state.equals("EXITING") && lastLevel != ConnectionStatus.LEVEL_NOTCONNECTED) {
					message = R.string.error_timeout;
					shouldHandle = true;
				}

				if (shouldHandle) {
					getDialogManager().showMessage(getString(message));
				}
			}
			// Updated before the decisive steps, so the next update is compared with this level.
			lastLevel = level;
			if (shouldHandle) {
				// Stunnel is stopped for every decisive outcome except a successful connection.
				if (level != ConnectionStatus.LEVEL_CONNECTED) {
					StunnelManager.killStunnel();
				}
				if (!authFailed) {
					getDialogManager().dismissProgress();
				}
				// Removing the listener and setting stateHandled close the attempt, and the cached
				// files are cleared after each decisive outcome.
				VpnStatus.removeStateListener(this);
				stateHandled = true;
				ServiceRegistry.getService(VelveMexUtils.class).clearCachedFiles();
			}
			// authFailed implies a decisive level, so the reason lookup runs once, after the
			// attempt is closed.
			if (authFailed) {
				checkAuthFailure(username, password);
			}
		}
	}
}
