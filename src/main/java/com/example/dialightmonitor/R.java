package com.example.dialightmonitor;

public final class R {

    private R() {
    }

    public static final class color {
        public static int accent = 2131034137;
        public static int background_active = 2131034142;
        public static int background_dark = 2131034143;
        public static int black = 2131034148;
        public static int card_background = 2131034159;
        public static int colorAccent = 2131034164;
        public static int colorPrimary = 2131034165;
        public static int colorPrimaryDark = 2131034166;
        public static int critical = 2131034167;
        public static int dark_background = 2131034168;
        public static int excellent = 2131034213;
        public static int good = 2131034216;
        public static int gray = 2131034217;
        public static int high = 2131034218;
        public static int ic_launcher_background = 2131034221;
        public static int low = 2131034222;
        public static int normal = 2131034874;
        public static int purple_200 = 2131034885;
        public static int purple_500 = 2131034886;
        public static int purple_700 = 2131034887;
        public static int teal_200 = 2131034900;
        public static int teal_700 = 2131034901;
        public static int text_primary = 2131034902;
        public static int text_secondary = 2131034903;
        public static int warning = 2131034906;
        public static int white = 2131034907;

        private color() {
        }
    }

    public static final class drawable {
        public static int edit_text_background = 2131165318;
        public static int ic_about = 2131165319;
        public static int ic_alarm = 2131165320;
        public static int ic_api_settings = 2131165321;
        public static int ic_arrow_forward = 2131165323;
        public static int ic_arrow_right = 2131165324;
        public static int ic_background_alerts = 2131165325;
        public static int ic_background_off = 2131165326;
        public static int ic_background_on = 2131165327;
        public static int ic_chart = 2131165334;
        public static int ic_check = 2131165335;
        public static int ic_coffee = 2131165338;
        public static int ic_data_storage = 2131165339;
        public static int ic_dia_light = 2131165340;
        public static int ic_export = 2131165341;
        public static int ic_glucose_notification = 2131165342;
        public static int ic_launcher_background = 2131165344;
        public static int ic_launcher_foreground = 2131165345;
        public static int ic_monitor_device = 2131165349;
        public static int ic_night_light = 2131165354;
        public static int ic_notifications = 2131165355;
        public static int ic_old_data = 2131165356;
        public static int ic_rapid_change = 2131165357;
        public static int ic_refresh = 2131165358;
        public static int ic_settings = 2131165360;
        public static int ic_shopping_cart = 2131165361;
        public static int ic_snooze = 2131165362;
        public static int ic_warning = 2131165363;
        public static int ic_widget_preview = 2131165364;
        public static int marker_background = 2131165376;
        public static int marker_dark_background = 2131165377;
        public static int widget_current_bg = 2131165442;
        public static int widget_stats_background = 2131165443;

        private drawable() {
        }
    }

    public static final class id {
        public static int aboutCard = 2131230734;
        public static int aboutDescription = 2131230735;
        public static int aboutIcon = 2131230736;
        public static int aboutTitle = 2131230737;
        public static int action_export_pdf = 2131230785;
        public static int action_settings = 2131230792;
        public static int apiKeyInput = 2131230806;
        public static int apiSettingsCard = 2131230807;
        public static int apiSettingsDescription = 2131230808;
        public static int apiSettingsIcon = 2131230809;
        public static int apiSettingsTitle = 2131230810;
        public static int appIcon = 2131230811;
        public static int appSubtitle = 2131230812;
        public static int appTitle = 2131230813;
        public static int appTitleContainer = 2131230814;
        public static int assessmentText = 2131230817;
        public static int autoStartButton = 2131230823;
        public static int average24hValue = 2131230824;
        public static int avgValue = 2131230825;
        public static int backgroundAlertsCard = 2131230826;
        public static int backgroundAlertsDescription = 2131230827;
        public static int backgroundAlertsIcon = 2131230828;
        public static int backgroundAlertsTitle = 2131230829;
        public static int backgroundSwitch = 2131230830;
        public static int batteryOptimizationButton = 2131230833;
        public static int buildDateText = 2131230843;
        public static int changeText = 2131230857;
        public static int chartCard = 2131230858;
        public static int chartContainer = 2131230859;
        public static int chartHint = 2131230860;
        public static int checkDurationGroup = 2131230861;
        public static int checkUpdatesButton = 2131230862;
        public static int clearAllDataButton = 2131230867;
        public static int clearOldDataButton = 2131230868;
        public static int contentContainer = 2131230880;
        public static int countText = 2131230886;
        public static int criticalHoursValue = 2131230889;
        public static int dataButton = 2131230894;
        public static int dataButtonSubtitle = 2131230895;
        public static int dataButtonText = 2131230896;
        public static int dataFreshness = 2131230897;
        public static int dataRetentionGroup = 2131230898;
        public static int dataStorageCard = 2131230899;
        public static int dataStorageDescription = 2131230900;
        public static int dataStorageIcon = 2131230901;
        public static int dataStorageTitle = 2131230902;
        public static int dateInfo = 2131230903;
        public static int dateSpinner = 2131230904;
        public static int dateText = 2131230905;
        public static int detailedAnalysisCard = 2131230918;
        public static int deviceInfoText = 2131230919;
        public static int dontShowAgainCheckbox = 2131230928;
        public static int duration20 = 2131230938;
        public static int duration30 = 2131230939;
        public static int duration40 = 2131230940;
        public static int endText = 2131230951;
        public static int excellentHoursValue = 2131230955;
        public static int exportIcon = 2131230959;
        public static int exportLogsButton = 2131230960;
        public static int glucoseCard = 2131230980;
        public static int glucoseChart = 2131230981;
        public static int glucoseDelta = 2131230982;
        public static int glucoseDirection = 2131230983;
        public static int glucoseIndicatorLayout = 2131230984;
        public static int glucoseInfo = 2131230985;
        public static int glucoseUnits = 2131230986;
        public static int glucoseValue = 2131230987;
        public static int goodHoursValue = 2131230989;
        public static int highPercentValue = 2131230998;
        public static int highThresholdInput = 2131230999;
        public static int hourText = 2131231004;
        public static int hourlyCircleChart = 2131231005;
        public static int hourlyGraph = 2131231006;
        public static int hourlyTableLayout = 2131231007;
        public static int iconsContainer = 2131231010;
        public static int infoGrid = 2131231019;
        public static int instructionsButton = 2131231020;
        public static int lastUpdateTime = 2131231028;
        public static int loadingIndicator = 2131231038;
        public static int logoImage = 2131231039;
        public static int lowPercentValue = 2131231040;
        public static int lowThresholdInput = 2131231041;
        public static int mainScrollView = 2131231043;
        public static int markerText = 2131231044;
        public static int maxValue = 2131231070;
        public static int minValue = 2131231073;
        public static int nightLightButton = 2131231116;
        public static int nightLightButtonSubtitle = 2131231117;
        public static int nightLightButtonText = 2131231118;
        public static int normalPercentValue = 2131231123;
        public static int notificationsCard = 2131231128;
        public static int notificationsDescription = 2131231129;
        public static int notificationsIcon = 2131231130;
        public static int notificationsTitle = 2131231131;
        public static int oldData120 = 2131231133;
        public static int oldData15 = 2131231134;
        public static int oldData30 = 2131231135;
        public static int oldData60 = 2131231136;
        public static int oldDataCard = 2131231137;
        public static int oldDataCheckSwitch = 2131231138;
        public static int oldDataCountdownText = 2131231139;
        public static int oldDataDescription = 2131231140;
        public static int oldDataIcon = 2131231141;
        public static int oldDataLayout = 2131231142;
        public static int oldDataOkButton = 2131231143;
        public static int oldDataTelegramButton = 2131231144;
        public static int oldDataText = 2131231145;
        public static int oldDataThresholdGroup = 2131231146;
        public static int oldDataTitle = 2131231147;
        public static int orderButton = 2131231164;
        public static int orderButtonSubtitle = 2131231165;
        public static int orderButtonText = 2131231166;
        public static int percentageChart = 2131231181;
        public static int progressBar = 2131231186;
        public static int range24hValue = 2131231190;
        public static int rangeText = 2131231191;
        public static int rapidChangeCard = 2131231192;
        public static int rapidChangeDescription = 2131231193;
        public static int rapidChangeIcon = 2131231194;
        public static int rapidChangeSettingsGroup = 2131231195;
        public static int rapidChangeSwitch = 2131231196;
        public static int rapidChangeTitle = 2131231197;
        public static int rapidFallSwitch = 2131231198;
        public static int rapidRiseSwitch = 2131231199;
        public static int refreshButton = 2131231202;
        public static int refreshIcon = 2131231203;
        public static int refreshStatsButton = 2131231204;
        public static int resetConfirmationButton = 2131231206;
        public static int resetSettingsButton = 2131231207;
        public static int restartAppButton = 2131231208;
        public static int restartServiceButton = 2131231209;
        public static int retention14d = 2131231210;
        public static int retention24h = 2131231211;
        public static int retention30d = 2131231212;
        public static int retention7d = 2131231213;
        public static int saveButton = 2131231221;
        public static int serviceStatusText = 2131231245;
        public static int settingsIcon = 2131231246;
        public static int snooze15 = 2131231261;
        public static int snooze30 = 2131231262;
        public static int snooze60 = 2131231263;
        public static int snoozeCountdownText = 2131231264;
        public static int snoozeDurationGroup = 2131231265;
        public static int snoozeLayout = 2131231266;
        public static int snoozeText = 2131231267;
        public static int soundSwitch = 2131231268;
        public static int startText = 2131231284;
        public static int statsCard = 2131231289;
        public static int statsText = 2131231290;
        public static int statusIndicator = 2131231291;
        public static int statusText = 2131231292;
        public static int statusValue = 2131231293;
        public static int subtitleText = 2131231298;
        public static int supportButton = 2131231299;
        public static int supportDeveloperCard = 2131231300;
        public static int textCurrentLevel = 2131231318;
        public static int thresholdMinus = 2131231333;
        public static int thresholdPlus = 2131231334;
        public static int thresholdValue = 2131231335;
        public static int timeText = 2131231337;
        public static int titleText = 2131231340;
        public static int totalHoursValue = 2131231345;
        public static int trendText = 2131231354;
        public static int versionText = 2131231361;
        public static int vibrationSwitch = 2131231363;
        public static int warningHoursValue = 2131231372;
        public static int widgetAlarmIcon = 2131231374;
        public static int widgetAvgValue = 2131231375;
        public static int widgetCurrentTime = 2131231376;
        public static int widgetCurrentValue = 2131231377;
        public static int widgetDirection = 2131231378;
        public static int widgetGlucoseContainer = 2131231379;
        public static int widgetGlucoseValue = 2131231380;
        public static int widgetMaxValue = 2131231381;
        public static int widgetMinValue = 2131231382;
        public static int widgetStatsContainer = 2131231383;
        public static int widgetTime = 2131231384;
        public static int widgetTrend = 2131231385;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_about_app = 2131427356;
        public static int activity_api_settings = 2131427357;
        public static int activity_background_alerts_settings = 2131427358;
        public static int activity_data_storage_settings = 2131427359;
        public static int activity_detailed_analysis = 2131427360;
        public static int activity_main = 2131427361;
        public static int activity_notifications_settings = 2131427362;
        public static int activity_old_data_settings = 2131427363;
        public static int activity_rapid_change_settings = 2131427364;
        public static int activity_settings_menu = 2131427365;
        public static int activity_startup = 2131427366;
        public static int hourly_table_row = 2131427383;
        public static int marker_view = 2131427391;
        public static int widget_glucose = 2131427448;
        public static int widget_glucose_stats_transparent = 2131427449;

        private layout() {
        }
    }

    public static final class menu {
        public static int main_menu = 2131558400;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int widget_stats_description = 2131755175;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_DiaLightMonitor = 2131821095;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int file_paths = 2131951618;
        public static int glucose_stats_widget_info = 2131951619;
        public static int glucose_widget_info = 2131951620;

        private xml() {
        }
    }
}
