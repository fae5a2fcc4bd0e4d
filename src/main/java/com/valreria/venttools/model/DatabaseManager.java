/*
 * Runs as a background task that ensures a product database for the device's market is on local
 * storage and loaded into the shared static DatabaseInstance. Before the work starts it shows a
 * progress dialog, raises IS_LOADING and puts the tool items into a loading state. The background
 * step compares the market's installed version, kept in shared preferences, with db_version from
 * the remote config file, then downloads the market file, copies the bundled asset copy, or keeps
 * the local file. It then parses that file, and on completion it restores the UI. The market code
 * picks both the file name and the preferences key.
 */
package com.valreria.venttools.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.valreria.venttools.Misc.Constants;
import com.valreria.venttools.Misc.Downloader;
import com.valreria.venttools.Misc.FileHelper;
import com.valreria.venttools.Misc.FlurryHelper;
import com.valreria.venttools.Misc.NetworkHelper;
import com.valreria.venttools.R;
import com.valreria.venttools.VentTools;
import com.valreria.venttools.userControls.ToolsItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Progress values are status strings. An AsyncTask instance can execute only once, so each load
 * needs a new DatabaseManager.
 */
public class DatabaseManager extends AsyncTask<Void, String, DatabaseManagerResult> {
    public static String BASE_URL = "https://updates.example/downloads/venttools/";
    /**
     * Shared by every instance and read outside this task. It is null until the first load
     * finishes and is replaced on each reload.
     */
    public static Database DatabaseInstance;
    private static Map<String, Market> _supportedMarkets;
    private Context context;
    private ProgressBar _progressBar;
    private ProgressDialog _progressDialog;
    /**
     * True from onPreExecute until onPostExecute. It is static, so it reflects whichever task
     * changed it last.
     */
    public static boolean IS_LOADING = false;

    /**
     * The context must be an Activity, because it is cast to one here and in the pre- and
     * post-execute steps. The progress dialog is built on it.
     */
    public DatabaseManager(Context context) {
        this.context = context;
        this._progressDialog = new ProgressDialog(context);
        this._progressBar = (ProgressBar) ((Activity) context).findViewById(R.id.main_progressBar);
    }

    /**
     * Returns a Map of the supported Markets identified by their culture code as Key
     */
    public static Map<String, Market> getSupportedMarkets() {
        // Built on first call and reused afterwards. It holds 16 markets keyed by two-letter
        // language code.
        if (_supportedMarkets == null) {
            _supportedMarkets = new HashMap<String, Market>();
            _supportedMarkets.put("sv", new Market(2, "Sweden", "sv"));
            _supportedMarkets.put("it", new Market(8, "Italy", "it"));
            _supportedMarkets.put("pl", new Market(4, "Poland", "pl"));
            _supportedMarkets.put("ru", new Market(14, "Russia", "ru"));
            _supportedMarkets.put("da", new Market(6, "Denmark", "da"));
            _supportedMarkets.put("no", new Market(7, "Norway", "no"));
            _supportedMarkets.put("de", new Market(5, "Germany", "de"));
            _supportedMarkets.put("fi", new Market(3, "Finland", "fi"));
            _supportedMarkets.put("en", new Market(20, "United Kingdom", "en"));
            _supportedMarkets.put("cs", new Market(9, "Czech Republic", "cs"));
            _supportedMarkets.put("fr", new Market(10, "France", "fr"));
            _supportedMarkets.put("hu", new Market(11, "Hungary", "hu"));
            _supportedMarkets.put("ro", new Market(13, "Romania", "ro"));
            _supportedMarkets.put("lv", new Market(26, "Latvia", "lv"));
            _supportedMarkets.put("et", new Market(24, "Estonia", "et"));
            _supportedMarkets.put("lt", new Market(29, "Lithuania", "lt"));
        }
        return _supportedMarkets;
    }

    /**
     * Returns the market for the given culture code, or null if it is not supported
     */
    public Market resolveMarketByCultureCode(String cultureCode) {
        // Returns null for any code that is not a key, including null.
        return getSupportedMarkets().containsKey(cultureCode) ? getSupportedMarkets().get(cultureCode) : null;
    }

    public String getCurrentMarket() {
        String currentLang = VentTools.getApp().getResources().getConfiguration().locale.getLanguage();
        // Norwegian language variants map to the "no" market, e.g. productdata-no.xml.
        if(currentLang.equals("nb") || currentLang.equals("nn")){
            currentLang = "no";
        }
        // Falls back to "en" for any language without a market. For example, "es" gives "en", "de"
        // stays "de", and "nb" becomes "no" first.
        return resolveMarketByCultureCode(currentLang) == null ? "en" : currentLang;
    }

    /**
     * Fetches BASE_URL + config.json, reads the body line by line into one string and parses it as
     * JSON. Returns null if building the URL, reading or parsing fails. The event is logged on
     * every call, with any exception message stored under the exception's name.
     */
    protected static JSONObject getConfigFile() {
        JSONObject result = null;
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        Map<String, String> eParams = new HashMap<String, String>();
        try {
            URL url = new URL(BASE_URL + "config.json");
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            InputStream stream = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(stream));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                buffer.append(line + "\n");
            }
            result = new JSONObject(buffer.toString());

        } catch (MalformedURLException e) {
            eParams.put("MalformedURLException", e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            eParams.put("IOException", e.getMessage());
            e.printStackTrace();
        } catch (JSONException e) {
            eParams.put("JSONException", e.getMessage());
            e.printStackTrace();
        } finally {
            // Disconnect and close run on success and on failure alike.
            if (connection != null) {
                connection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        eParams.put("Result", "OK");
        FlurryHelper.logEvent("F_EVENT_GET_CONFIG_FILE", eParams);
        return result;
    }

    /**
     * Gives -1 when the config could not be fetched or has no integer db_version. The background
     * step treats -1 as no cloud version.
     */
    public int getCloudVersion() {
        int result = -1;
        try {
            JSONObject jsonObject = DatabaseManager.getConfigFile();
            if (jsonObject != null){
                result = jsonObject.getInt("db_version");
            }else {
                FlurryHelper.logEvent("F_EVENT_GET_CONFIG_FILE_FAILED");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies the bundled file for the current market into local storage. No version is recorded
     * here; loadDatabase records it from the file's contents.
     */
    private void installDatabaseFromAssets() {
        FlurryHelper.logEvent("F_EVENT_INSTALL_DB_FROM_ASSETS");
        FileHelper.copyFileFromAssetsToLocalStorage(getMarketDatabaseFileName());
    }

    /**
     * Downloads the current market's file into the app's files directory, under the same name
     * loadDatabase later reads. It then stores cloudVersion as this market's installed version. A
     * malformed URL skips both steps, and its message is added to the logged event.
     */
    public void downloadAndInstallCloudDatabase(int cloudVersion) {
        Map<String, String> eParams = new HashMap<String, String>();
        String fileName = "productdata.xml";
        String market = getCurrentMarket();
        if (!market.equals("en")){
            fileName = String.format("productdata-%s.xml", market);
        }
        try {
            URL url = new URL(BASE_URL + fileName);
            String storePath = VentTools.getApp().getFilesDir().toString();
            Downloader.downloadFile(url, storePath, fileName);
            // Reached only when downloadFile returns without throwing.
            setInstalledDatabaseVersion(cloudVersion);
            FlurryHelper.logEvent("F_EVENT_INSTALL_DB_FROM_CLOUD");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            eParams.put("Exception", e.getMessage());
        }
        FlurryHelper.logEvent("DatabaseManager->downloadAndInstallCloudDatabase", eParams);
    }

    private String getDatabaseStoragePath() {
        return VentTools.getApp().getFilesDir().toString();
    }

    private String getMarketDatabaseFileName() {
        String fileName = "productdata.xml";
        String market = getCurrentMarket();
        // For example, market "sv" gives productdata-sv.xml and "en" gives productdata.xml.
        if (!market.equalsIgnoreCase("en")){
            fileName = String.format("productdata-%s.xml", market);
        }
        return fileName;
    }

    private String getFullDatabaseFileName() {
        return getDatabaseStoragePath() + "/" + getMarketDatabaseFileName();
    }

    /**
     * Checks only that the file exists, not its version or its contents.
     */
    private boolean isDatabaseForCurrentMarketInstalled() {
        File file = new File(getFullDatabaseFileName());
        return file.exists();
    }

    /**
     * Replaces DatabaseInstance with a new culture-specific database, parses the local market file
     * with ProductBuilder, and fills it with the file's products, configurations and version. The
     * culture passed on is the raw device language, while the file path uses the mapped market
     * code. The version read from the file is written to preferences, so an asset install also
     * ends with a recorded version.
     */
    private void loadDatabase() {
        Map<String, String> eParams = new HashMap<String, String>();
        String currentCulture = context.getResources().getConfiguration().locale.getLanguage();
        DatabaseInstance = DatabaseFactory.create(currentCulture);
        ProductBuilder reader = new ProductBuilder();
        String fullDatabaseFileName = getFullDatabaseFileName();
        reader.loadFile(new File(fullDatabaseFileName));
        int dbVersion = reader.DbVersion;
        DatabaseInstance.setData(currentCulture, dbVersion, reader.getProducts(), reader.getProductConfigurations());
        setInstalledDatabaseVersion(dbVersion);

        eParams.put("currentCulture", currentCulture);
        eParams.put("dbVersion", String.valueOf(dbVersion));
        eParams.put("fullDatabaseFileName", fullDatabaseFileName);
        FlurryHelper.logEvent("DatabaseManager->loadDatabase", eParams);
    }

    private int getInstalledDatabaseVersion() {
        SharedPreferences settings = VentTools.getApp().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        // -1 when nothing has been stored for this market yet.
        return settings.getInt(getDatabaseVersionKey(), -1);
    }

    /**
     * One key per market, so changing language does not reuse another market's version. For
     * example, "en" uses DbVersion and "sv" uses DbVersion-sv.xml.
     */
    private String getDatabaseVersionKey() {
        String key = "DbVersion";
        String market = getCurrentMarket();
        if (!market.equalsIgnoreCase("en")){
            key = String.format("DbVersion-%s.xml", market);
        }
        return key;
    }

    private void setInstalledDatabaseVersion(int version) {
        SharedPreferences settings = VentTools.getApp().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(getDatabaseVersionKey(), version);
        // commit writes synchronously. Both callers inside this class run within doInBackground,
        // off the UI thread.
        editor.commit();
    }

    private boolean isDatabaseLoaded() {
        return DatabaseInstance != null;
    }

    private Database getCurrentDatabase() {
        return DatabaseInstance;
    }

    @Override
    protected DatabaseManagerResult doInBackground(Void... params) {
        Map<String, String> eParams = new HashMap<String, String>();
        DatabaseManagerResult result = new DatabaseManagerResult();
        result.Status = DatabaseManagerResultStatus.OK;
        boolean reloadDatabase = false;
        // Read before any install, so it holds the version recorded before this run.
        int dbVersion = getInstalledDatabaseVersion();

        // Decide if it is needed to load the database
        if (!isDatabaseLoaded()) {
            reloadDatabase = true;
        } else if (!getCurrentDatabase().getCulture().equalsIgnoreCase(getCurrentMarket())) {
            reloadDatabase = true;
        }
        // With network, a cloud version of -1 falls back to the bundled assets. Otherwise the
        // cloud file is downloaded if no local file exists, the stored version is -1, or the cloud
        // version is newer. For example, stored 3 and cloud 5 downloads, while stored 5 and cloud
        // 5 with the file present keeps the local copy. Without network, the assets are copied
        // only when no local file exists.
        if (reloadDatabase) {
            boolean localDbInstalled = isDatabaseForCurrentMarketInstalled();
            boolean networkAvailable = NetworkHelper.isNetworkAvailable();
            if (networkAvailable) {
                FlurryHelper.logEvent("F_EVENT_NETWORK_AVAILABLE");
                int cloudVersion = getCloudVersion();
                if (cloudVersion == -1) {
                    publishProgress(VentTools.getApp().getResources().getString(R.string.installing_db_from_storage) + "...");
                    installDatabaseFromAssets();
                } else if (!localDbInstalled || cloudVersion > dbVersion || dbVersion == -1) {
                    publishProgress(VentTools.getApp().getResources().getString(R.string.installing_db_from_cloud) + "...");
                    downloadAndInstallCloudDatabase(cloudVersion);
                }
            }
            else {
                FlurryHelper.logEvent("F_EVENT_NO_NETWORK_AVAILABLE");
                if (!localDbInstalled) {
                    FlurryHelper.logEvent("F_EVENT_NO_DB_INSTALLED");
                    publishProgress(VentTools.getApp().getResources().getString(R.string.installing_db_from_storage) + "...");
                    installDatabaseFromAssets();
                }
            }
            // Every reload path ends here, so a file must already be in place, either from a
            // branch above or from an earlier run.
            publishProgress(VentTools.getApp().getResources().getString(R.string.loading_db) + "...");
            loadDatabase();
            eParams.put("dbVersion", String.valueOf(getInstalledDatabaseVersion()));
            FlurryHelper.logEvent("DatabaseManager->doInBackground", eParams);
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Only the first value is shown; each publishProgress call above passes one message.
        _progressDialog.setMessage(values[0]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        IS_LOADING = true;

        ToolsItem toolKValue = (ToolsItem) ((Activity) context).findViewById(R.id.tool_k_value);
        ToolsItem toolOffsetBends = (ToolsItem) ((Activity) context).findViewById(R.id.tool_offset_bends);
        ToolsItem toolOffsetTPiece = (ToolsItem) ((Activity) context).findViewById(R.id.tool_offset_t);
        ToolsItem toolDC = (ToolsItem) ((Activity) context).findViewById(R.id.tool_duct_calculator);
        ToolsItem toolInsulation = (ToolsItem) ((Activity) context).findViewById(R.id.tool_insulation);
        // The loading state is applied only when all five tool items are found in the current
        // layout. If any is missing, none of them change.
        if(toolKValue != null && toolOffsetBends != null && toolOffsetTPiece != null && toolDC != null && toolInsulation != null) {
            toolKValue.setLoading(true);
            toolOffsetBends.setLoading(true);
            toolOffsetTPiece.setLoading(true);
            toolDC.setLoading(true);
            toolInsulation.setLoading(true);
        }
        _progressDialog.show();

    }

    @Override
    protected void onPostExecute(DatabaseManagerResult result) {
        super.onPostExecute(result);
        //Close the progress dialog
        if (_progressDialog.isShowing()) {
            _progressDialog.dismiss();
        }
        IS_LOADING = false;
        ToolsItem toolKValue = (ToolsItem) ((Activity) context).findViewById(R.id.tool_k_value);
        ToolsItem toolOffsetBends = (ToolsItem) ((Activity) context).findViewById(R.id.tool_offset_bends);
        ToolsItem toolOffsetTPiece = (ToolsItem) ((Activity) context).findViewById(R.id.tool_offset_t);
        ToolsItem toolDC = (ToolsItem) ((Activity) context).findViewById(R.id.tool_duct_calculator);
        ToolsItem toolInsulation = (ToolsItem) ((Activity) context).findViewById(R.id.tool_insulation);
        // The same all-or-nothing check as before execution, so items are cleared only when all
        // five are found.
        if(toolKValue != null && toolOffsetBends != null && toolOffsetTPiece != null && toolDC != null && toolInsulation != null) {
            toolKValue.setLoading(false);
            toolOffsetBends.setLoading(false);
            toolOffsetTPiece.setLoading(false);
            toolDC.setLoading(false);
            toolInsulation.setLoading(false);
        }
    }
}
