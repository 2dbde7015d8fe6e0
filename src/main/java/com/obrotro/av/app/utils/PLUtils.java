/*
 * Supplies fixed lists of Android permission names, a list of package names to leave out, and a
 * device identifier. The permission lists come in two groups: three tiers (dangerous, moderate,
 * low) and several topic lists that reuse names from those tiers. Each list method builds a new
 * array literal on every call and returns it, so a caller may change its copy without affecting
 * later calls. Only getAllPermissions reads the static fields; the other lists write their names
 * out as string literals. getExcludedApps depends on a stored preference read through
 * PLApplication, and getUniqueID needs a Context; no method keeps state between calls.
 */
package com.obrotro.av.app.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.obrotro.av.app.PLApplication;

public class PLUtils {

	/**
	 * These fields are public and not final, so any code may reassign them. Only getAllPermissions
	 * reads them, at the moment it is called, so a reassignment changes its result but none of the
	 * tier or topic lists below, which repeat the same names as literals.
	 */
	public static String R_SMS = "android.permission.READ_SMS";
	public static String RCV_SMS = "android.permission.RECEIVE_SMS";
	public static String S_SMS = "android.permission.SEND_SMS";
	public static String W_SMS = "android.permission.WRITE_SMS";
	public static String B_SMS = "android.permission.BROADCAST_SMS";
	public static String R_CONTACTS = "android.permission.READ_CONTACTS";
	public static String W_CONTACTS = "android.permission.WRITE_CONTACTS";
	public static String R_CALL_LOG = "android.permission.READ_CALL_LOG";
	public static String W_CALL_LOG = "android.permission.WRITE_CALL_LOG";
	/**
	 * This name lives in the com.android.voicemail namespace rather than android.permission, so a
	 * prefix test on "android.permission." would not match it.
	 */
	public static String P_VOICE_MAIL = "com.android.voicemail.permission.ADD_VOICEMAIL";
	public static String P_ADMIN = "android.permission.BIND_DEVICE_ADMIN";
	public static String O_CALLS = "android.permission.PROCESS_OUTGOING_CALLS";
	public static String P_S_SETTINGS = "android.permission.WRITE_SECURE_SETTINGS";
	public static String P_REBOOT = "android.permission.REBOOT";
	public static String R_MMS = "android.permission.RECEIVE_MMS";

	public static String[] getAllPermissions() {
		// Returns all fifteen fields in declaration order, each read afresh on every call; a field
		// that has been set to null would appear as a null element.
		String[] res = { R_SMS, RCV_SMS, S_SMS, W_SMS, B_SMS, R_CONTACTS,
				W_CONTACTS, R_CALL_LOG, W_CALL_LOG, P_VOICE_MAIL, P_ADMIN,
				O_CALLS, P_S_SETTINGS, P_REBOOT, R_MMS };
		return res;

	}

	/**
	 * Sixteen names. Several also appear in the topic lists further down, so a permission can
	 * belong to a tier and a topic at once; CAMERA, for example, is here and in
	 * getPersonalInformationPermissions.
	 */
	public static String[] getDangerousPermissions() {
		String[] res = { "android.permission.READ_SMS",
				"android.permission.SEND_SMS", "android.permission.WRITE_SMS",
				"android.permission.READ_CALL_LOG",
				"android.permission.READ_CONTACTS",
				"android.permission.READ_EXTERNAL_STORAGE",
				"com.android.browser.permission.READ_HISTORY_BOOKMARKS",
				"android.permission.GLOBAL_SEARCH",
				"android.permission.ACCESS_COARSE_LOCATION",
				"android.permission.ACCESS_FINE_LOCATION",
				"android.permission.CAMERA",
				"android.permission.PROCESS_OUTGOING_CALLS",
				"android.permission.RECORD_AUDIO",
				"android.permission.BROADCAST_SMS",
				"android.permission.READ_LOGS",
				"android.permission.READ_CALENDAR" };
		return res;
	}

	public static String[] getScanOnInstallPermissions() {
		// Nine entries, each of which also appears in getDangerousPermissions. The first four come
		// from fields, so reassigning R_SMS, S_SMS, R_CONTACTS or R_CALL_LOG changes this array
		// but not getDangerousPermissions. The remaining five are literals.
		String[] res = { R_SMS, S_SMS, R_CONTACTS, R_CALL_LOG,
				"com.android.browser.permission.READ_HISTORY_BOOKMARKS",
				"android.permission.ACCESS_COARSE_LOCATION",
				"android.permission.ACCESS_FINE_LOCATION",
				"android.permission.CAMERA",
				"android.permission.RECORD_AUDIO" };
		return res;
	}

	public static String[] getModeratePermissions() {
		// Eighteen names. AUTHENTICATE_ACCOUNTS and CALL_PHONE are also in getLowPermissions, so a
		// permission checked against each tier in turn is found in both.
		String[] res = { "android.permission.RECEIVE_SMS",
				"android.permission.RECEIVE_MMS",
				"android.permission.READ_FRAME_BUFFER",
				"android.permission.DUMP",
				"android.permission.BIND_DEVICE_ADMIN",
				"android.permission.BIND_REMOTEVIEWS",
				"android.permission.BIND_VPN_SERVICE",
				"android.permission.ACCESS_LOCATION_EXTRA_COMMANDS",
				"android.permission.CHANGE_COMPONENT_ENABLED_STATE",
				"android.permission.CALL_PHONE",
				"android.permission.RESTART_PACKAGES",
				"android.permission.SYSTEM_ALERT_WINDOW",
				"android.permission.DISABLE_KEYGUARD",
				"android.permission.MOUNT_FORMAT_FILESYSTEMS",
				"android.permission.WRITE_SECURE_SETTINGS",
				"android.permission.READ_SOCIAL_STREAM",
				"android.permission.AUTHENTICATE_ACCOUNTS",
				"android.permission.BRICK" };
		return res;
	}

	public static String[] getLowPermissions() {

		// Eighteen names. Several of them, such as WRITE_CALL_LOG, WRITE_CONTACTS, REBOOT and the
		// voicemail permission, are also held by fields, but here they are literals and do not
		// follow a reassignment of those fields.
		String[] res = { "android.permission.READ_PROFILE",
				"android.permission.SET_ACTIVITY_WATCHER",
				"android.permission.AUTHENTICATE_ACCOUNTS",
				"android.permission.BROADCAST_WAP_PUSH",
				"android.permission.CALL_PHONE",
				"android.permission.CALL_PRIVILEGED",
				"android.permission.CHANGE_CONFIGURATION",
				"android.permission.WAKE_LOCK",
				"android.permission.WRITE_SETTINGS",
				"android.permission.KILL_BACKGROUND_PROCESSES",
				"android.permission.WRITE_PROFILE",
				"com.android.voicemail.permission.ADD_VOICEMAIL",
				"android.permission.WRITE_CALL_LOG",
				"android.permission.WRITE_CONTACTS", "android.permission.REBOOT",
				"android.permission.WRITE_CALENDAR",
				"android.permission.RECEIVE_BOOT_COMPLETED",
				"android.permission.GET_TASKS" };

		return res;
	}

	/**
	 * The preference is read on every call and nothing is cached, so changing IGNORE_WHITELIST
	 * takes effect on the next call without any reset.
	 */
	public static String[] getExcludedApps() {
		// Assigned on both branches, so the returned reference is never null.
		String[] res;

		if (PLApplication.getBoolFromPrefs("IGNORE_WHITELIST")) {
			// The result is an empty array rather than null, so a membership loop over it matches
			// nothing and no package is left out.
			res = new String[] {};
		} else
			res = new String[] { "com.obrotro.av.app", "com.obrotro.av.app",
					"com.netflix.mediaclient", "com.facebook.katana",
					"com.facebook.orca", "com.twitter.android",
					"com.vkontakte.android", "com.linkedin.android",
					"com.instagram.android", "com.skype.raider",
					"com.viber.voip", "com.whatsapp",
					"com.google.android.apps.docs", "com.opera.mini.android",
					"com.opera.browser", "com.dropbox.android",
					"com.google.android.gm", "cn.wps.moffice_eng",
					"com.joelapenna.foursquared",
					"com.softwareimaging.acerprint", "com.xabber.android",
					"com.yahoo.mobile.client.android.mail",
					"com.yahoo.mobile.client.android.im",
					"com.yahoo.mobile.client.android.imvideo",
					"com.protrade.sportacular",
					"com.yahoo.mobile.client.android.weather",
					"com.spartanbits.gochat.yahoomessenger",
					"com.google.android.youtube",
					"com.google.android.youtube.googletv",
					"ru.webmoney.keeper.mobile", "com.webmoney.my",
					"com.touchtype.swiftkey",
					"com.touchtype.swiftkey.tablet.trial",
					"com.touchtype.swiftkey.tablet.full",
					"com.touchtype.swiftkey.phone.trial",
					"com.nuance.swype.dtc", "com.nuance.swype.trial",
					"ocs.android", "ocs.android.pro", "com.xabber.androiddev",
					"com.maxmpz.audioplayer.unlock",
					"com.jrummy.liberty.toolboxpro",
					"com.jrummy.liberty.toolbox",
					"com.keramidas.TitaniumBackupPro",
					"com.gameloft.android.ANMP.GloftDMHM", "com.drweb",
					"com.drweb.pro", "com.disney.wheresmymickey_goo",
					"com.mobisystems.editor.office_registered",
					"com.koushikdutta.rommanager.license",
					"com.speedsoftware.rootexplorer",
					"com.melodis.midomiMusicIdentifier", "cloudtv.hdwidgets",
					"com.halfbrick.fruitninja", "com.aws.android.elite",
					"com.rovio.angrybirdsspace.premium",
					"com.rovio.angrybirdsspace.ads",
					"com.rovio.angrybirdsseasons",
					"com.rovio.angrybirdsspaceHD", "com.rovio.angrybirdsrio",
					"com.rovio.angrybirdsstarwars.ads.iap",
					"com.rovio.angrybirds", "com.rovio.amazingalex.premium",
					"com.mhuang.overclocking",
					"com.rovio.angrybirdsstarwarshd.premium.iap",
					"com.rerware.android.MyBackupPro",
					"com.flyersoft.moonreaderp", "ru.ok.android",
					"com.opera.browser.classic", "com.cleanmaster.mguard",
					"com.navitelnavigator", "com.stac.empire.main",
					"com.square_enix.android_googleplay.FFIV_GP",
					"com.gameloft.android.ANMP.GloftA7HM", "com.popcap.pvz_row",
					"com.zeptolab.ctr.paid", "com.disney.TempleRunOz.goo",
					"mobi.mgeek.TunnyBrowser", "com.google.android.gms",
					"com.htc.backup", "com.fd.httpd",
					"com.facebook.pages.app", "com.utorrent.client",
					"org.mozilla.firefox", "com.android.chrome",
					"com.amazon.kindle", "com.nextmobileweb.phoneflix",
					"com.koushikdutta.rommanager",
					"com.koushikdutta.rommanager.license",
					"com.estrongs.android.pop",
					"com.estrongs.android.pop.cupcake",
					"com.estrongs.android.taskmanager", "com.metago.astro",
					"org.videolan.vlc.betav7neon",
					"com.teslacoilsw.launcher.prime",
					"com.teslacoilsw.launcher", "com.fsp.android.phonetracker",
					"com.idea.backup.smscontacts", "jp.smapho.battery_mix",
					"nu.tommie.inbrowser", "info.guardianproject.otr.app.im",
					"com.facebook.katana", "com.pandora.android",
					"com.instagram.android", "com.facebook.orca",
					"com.snapchat.android", "com.king.candycrushsaga",
					"com.netflix.mediaclient", "kik.android", "com.skype.raider",
					"com.twitter.android", "com.whatsapp", "com.ebay.mobile",
					"com.supercell.clashofclans", "com.pinterest",
					"com.yahoo.mobile.client.android.mail",
					"com.spotify.mobile.android.ui", "com.weather.Weather",
					"co.vine.android", "com.google.android.music",
					"com.merriamwebster", "com.amazon.windowshop",
					"com.rovio.angrybirdsseasons", "com.webmd.android",
					"com.kayak.android", "com.mint", "com.target.ui",
					"com.opentable", "com.geico.mobile",
					"com.netflix.mediaclient", "flipboard.app",
					"com.google.android.gm", "com.yahoo.mobile.client.android.weather",
					"com.google.android.GoogleCamera", "com.opera.mini.android",
					"com.yahoo.mobile.client.android.yahoo", 
					"com.rhapsody", "air.com.nbcuni.com.nbcsports.liveextra", 
					"com.priceline.android.negotiator", "com.box.android",
					"com.paypal.here", "com.citrixonline.android.gotomeeting", 
					"com.ups.mobile.android", "com.godaddy.mobile.android", 
					"com.intuit.intuitgopayment", "com.yammer.v1", "com.wolfram.android.alpha", 
					"com.amazon.kindle", "org.wikipedia", "com.microsoft.bing", 
					"jp.naver.line.android", "com.viber.voip", "com.google.android.apps.googlevoice", 
					"com.ted.android", "com.udemy.android", "com.hulu.plus", "com.fandango", 
					"com.gotv.crackle.handset", "com.imdb.mobile", "com.redbox.android.activity", 
					"com.outfit7.talkingtom2free", "com.xfinity.playnow", 
					"com.cbs.app", "com.directv.dvrscheduler", "com.sm.SlingGuide.Dish", 
					"tv.twitch.android.viewer", "com.roku.remote", "com.att.android.uverse", 
					"com.disney.datg.videoplatforms.android.abc", "com.ticketmaster.mobile.android.na", 
					"com.valvesoftware.android.steam.community", "com.aetn.history.watch", 
					"com.eventbrite.attendee", "com.chase.sig.android", "com.paypal.android.p2pmobile", 
					"com.konylabs.capitalone", "com.google.android.apps.walletnfcrel", 
					"com.usbank.mobilebanking", "com.discoverfinancial.mobile", "com.citi.citimobile", 
					"com.americanexpress.android.acctsvcs.us", "com.pnc.ecommerce.mobile", 
					"com.tdbank", "com.regions.mobbanking", "com.fidelity.android", 
					"com.suntrust.mobilebanking", "gov.irs", "com.phonevalley.progressive", 
					"com.clairmail.fth", "com.google.android.apps.finance", "com.serve.mobile", 
					"com.yahoo.mobile.client.android.finance", "com.etrade.mobilepro.activity", 
					"com.netspend.product.android", "com.allstate.view", "com.zillow.android.zmm", 
					"com.tdameritrade.mobile3", "com.esurance.app", "com.schwab.mobile", 
					"com.intuit.qm2014", "com.fiserv.touchbankingasp", "com.vanguard", 
					"com.billguard.android", "com.cnbc.client", "org.suncoast.mobile", 
					"com.squareup.cash", "com.nike.plusgps", "com.cvs.launchers.cvs", 
					"com.tinder", "com.dominospizza", "com.papajohns.android", 
					"com.google.android.apps.maps", "com.google.android.youtube", 
					"com.drugscom.app", "com.contacts1800.ecomapp", "com.shazam.encore.android", 
					"com.clearchannel.iheartradio.controller", "com.beatsmusic.android.client", 
					"com.melodis.midomiMusicIdentifier.freemium", "com.sirius", "com.vevo", 
					"com.instapaper.android", "com.cnn.mobile.android.phone", "com.foxnews.android", 
					"com.usatoday.android.news", "bbc.mobile.news.ww", "com.buzzfeed.android", 
					"com.google.android.apps.magazines", "org.npr.android.news", 
					"com.yahoo.mobile.client.android.atom", "com.google.android.apps.currents", 
					"com.aol.mobile.aolapp", "com.zumobi.msnbc", "com.univision.android", 
					"com.nytimes.android", "com.huffingtonpost.android", "com.alphonso.pulse", 
					"com.abc.abcnews", "com.treemolabs.apps.cnet", "mnn.Android", "wsj.reader_sp", 
					"com.temperoni.espn", "com.treemolabs.apps.cbsnews", "com.washingtonpost.android", 
					"com.iDrudgeReport.android", "com.dailymail.online", "com.kodak.kodakprintmaker", 
					"com.nuance.swype.dtc", "com.adobe.reader", "com.google.android.apps.docs.editors.sheets", 
					"com.dropbox.android", "com.microsoft.office.officehub", "com.sec.pcw", 
					"com.amazon.mShop.android", "com.groupon", "com.walmart.android", 
					"com.amazon.ember.android", "com.kroger.mobile", 
					"com.livingsocial.www", "com.zillow.android.rentals", "com.costco.app.android", 
					"com.thehomedepot", "com.zappos.android", "com.bestbuy.android", 
					"com.lowes.android", "com.jackthreads.android", "com.ebay.redlaser", 
					"com.macys.android", "com.shopkick.app", "com.rfi.sams.android", 
					"com.newegg.app", "com.google.android.apps.shopping.express", 
					"com.overstock", "com.qvc", "com.snipsnap.snipsnapapp", 
					"com.rarewire.forever21", "com.flowers1800.androidapp2", 
					"com.google.android.apps.offers", "com.kmart.android", 
					"com.giulio.storenikeweb", "com.sears.android", "com.gilt.android", 
					"com.padmapper", "com.bitbar.justfabulous", "com.ralphs.mobile", 
					"com.officedepot.mobile.ui", "com.skava.toysrus.toysrusUS", "com.sgiggle.production", 
					"com.linkedin.android", "com.gogii.textplus", "com.pof.android", 
					"com.meetup", "com.itonline.anastasiadate", "com.keek", 
					"air.WatchESPN", "com.espn.score_center", "com.gotv.nflgamecenter.us.lite", 
					"com.nbadigital.gametimelite", "com.sec.lebron", 
					"com.bamnetworks.mobile.android.gameday.atbat", "com.fivemobile.thescore", 
					"com.handmark.sportcaster", "com.espn.radio", "com.protrade.sportacular", 
					"com.nhl.gc1112.free", "com.nascar.nascarmobile", 
					"com.yahoo.mobile.client.android.fantasyfootball", "com.foxsports.android", 
					"com.tour.pgatour", "com.espn.bcs", "com.fifa.fifaapp.android", 
					"com.espn.espnfantasybaseball", "com.nfl.fantasy.android", 
					"com.neulion.smartphone.ufc.android", "com.google.android.apps.translate", 
					"com.adobe.air", "org.zwanoo.android.speedtest", "com.google.android.apps.chromecast.app", 
					"com.ubercab", "me.lyft.android", "com.google.earth", "com.waze", 
					"com.yelp.android", "com.tripadvisor.tripadvisor", "com.expedia.bookings", 
					"com.yellowpages.android.ypmobile", "com.southwestairlines.mobile", 
					"com.delta.mobile.android", "com.whitepages.search", "com.grubhub.android", 
					"com.hcom.android", "com.united.mobile.android", "com.urbanspoon", 
					"com.disney.mdx.wdw.google", "com.google.android.street", 
					"com.aa.android", "com.orbitz", "com.skype.android.access", 
					"com.airbnb.android", "passenger.mobileapps.usairways.com", 
					"com.jetblue.JetBlueAndroid", "com.hipmunk.android", "com.hotwire.hotels", 
					"com.travelocity.android", "com.cheaptickets", "com.ba.mobile", 
					"com.accuweather.paid.android", "com.aws.android", "com.sirma.mobile.bible.android", 
					"com.usablenet.mobile.walgreen", "com.starbucks.mobilecard", "com.google.android.apps.plus", 
					"com.fitnesskeeper.runkeeper.pro", "com.hmobile.biblekjv",
					"com.sonos.acr",
					// games
					"com.rockstar.gta3", "com.candyrufusgames.survivalcraft",
					"com.gameloft.android.ANMP.GloftM4HM",
					"com.rockstargames.gtasa", "com.atv.blackops",
					"com.imangi.templerun2", "com.glu.deerhunt2",
					"com.tinyco.familyguy", "com.mojang.minecraftpe",
					"com.halfbrick.fruitninja", "com.umonistudio.tile",
					"com.ea.monopolymillionaire_na",
					"com.gameloft.android.GloftUNOG",
					"com.brainium.solitaire", "com.mobilityware.solitaire",
					"com.playtika.wsop.gp", "com.zynga.FarmVille2CountryEscape",
					"com.supercell.hayday",
					"air.com.freshplanet.games.SongPopPremium",
					"com.cfk.guitarheros", "air.com.freshplanet.games.WaM",
					"com.zeptolab.ctr.paid", "com.ea.games.nfs13_na",
					"com.eamobile.sims3_na_qwf", "com.mtvn.sbmigoogleplay",
					"com.ea.games.simsfreeplay_na",
					"com.eamobile.nbajam_na_wf", "com.mlb.RBIBaseball",
					"com.t2ksports.nba2k14google",
					"com.gamevil.mlbpi.ad.google.ww", "com.machinezone.gow",
					"com.igg.castleclash", "com.xyrality.lkclient",
					"com.igg.clashoflords2",
					"com.gamelion.Jeopardy_HTCMyTouch3G_EN",
					"com.sonypicturestelevision.JepHD", "com.quizup.core",
					"com.ludia.familyfeudandfriends.free",
					"com.zynga.scramble.paid", "uk.co.aifactory.chess",
					"com.zynga.words", "com.wb.headsup",
					"com.hbwares.wordfeud.full",
					"com.zynga.draw2.googleplay.paid",
					"de.lotum.whatsinthefoto.us",
					"com.fatchicken007.headsupcharades2",
					"com.ea.scrabblefree_na", "com.zynga.scramble" };

		// The array is returned exactly as written. Some entries repeat; com.whatsapp,
		// com.facebook.katana and this app's own package each appear more than once. Its length is
		// therefore larger than the number of distinct packages, but a membership test gives the
		// same answer either way.
		return res;
	}

	/**
	 * Returns the MAC address reported by the Wi-Fi service for the current connection, or from 6.0
	 * on, where that service reports the same placeholder address on every device, the device's
	 * Android ID. Nothing is generated or stored here.
	 */
	public static String getUniqueID(Context context) {

		// Build.VERSION_CODES.M is API level 23. On a device upgraded across that level, the
		// result switches from a MAC string to the Android ID, so an identifier saved before the
		// upgrade will not match one read after it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// This path applies only below API 23 and uses the Wi-Fi system service. The cast is
		// required because getSystemService returns Object.
		WifiManager wimanager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		// The value from the current connection info is returned unchanged, so its format and
		// letter case are whatever the platform reports.
		String address = wimanager.getConnectionInfo().getMacAddress();

		return address;
	}

	public static String[] getSystemPermissions() {

		// Twenty-one names in alphabetical order, unlike the tier lists. Each of them also appears
		// in getModeratePermissions or getLowPermissions; BRICK, for example, is in the moderate
		// tier and WAKE_LOCK in the low tier.
		String[] res = { "android.permission.BIND_DEVICE_ADMIN",
				"android.permission.BIND_REMOTEVIEWS",
				"android.permission.BIND_VPN_SERVICE",
				"android.permission.BRICK",
				"android.permission.BROADCAST_WAP_PUSH",
				"android.permission.CHANGE_COMPONENT_ENABLED_STATE",
				"android.permission.CHANGE_CONFIGURATION",
				"android.permission.DISABLE_KEYGUARD", "android.permission.DUMP",
				"android.permission.GET_TASKS",
				"android.permission.KILL_BACKGROUND_PROCESSES",
				"android.permission.MOUNT_FORMAT_FILESYSTEMS",
				"android.permission.READ_FRAME_BUFFER",
				"android.permission.REBOOT",
				"android.permission.RECEIVE_BOOT_COMPLETED",
				"android.permission.RESTART_PACKAGES",
				"android.permission.SET_ACTIVITY_WATCHER",
				"android.permission.SYSTEM_ALERT_WINDOW",
				"android.permission.WAKE_LOCK",
				"android.permission.WRITE_SECURE_SETTINGS",
				"android.permission.WRITE_SETTINGS" };

		return res;
	}

	public static String[] getTrackLocationPermissions() {

		// Four names spanning two tiers: three are in getDangerousPermissions, and
		// ACCESS_LOCATION_EXTRA_COMMANDS is in getModeratePermissions.
		String[] res = { "android.permission.ACCESS_COARSE_LOCATION",
				"android.permission.ACCESS_FINE_LOCATION",
				"android.permission.GLOBAL_SEARCH",
				"android.permission.ACCESS_LOCATION_EXTRA_COMMANDS" };

		return res;
	}

	public static String[] getPersonalInformationPermissions() {

		// Fourteen entries but only thirteen distinct names, because WRITE_PROFILE is listed
		// twice. A loop that counts matches against this array would count that permission twice.
		String[] res = { "android.permission.AUTHENTICATE_ACCOUNTS",
				"android.permission.CAMERA",
				"android.permission.READ_CALENDAR",
				"android.permission.READ_EXTERNAL_STORAGE",
				"android.permission.READ_LOGS",
				"android.permission.READ_PROFILE",
				"android.permission.RECORD_AUDIO",
				"android.permission.WRITE_CALENDAR",
				"android.permission.WRITE_PROFILE",
				"com.android.browser.permission.READ_HISTORY_BOOKMARKS",
				"android.permission.READ_SOCIAL_STREAM",
				"android.permission.WRITE_PROFILE",
				"com.android.voicemail.permission.ADD_VOICEMAIL",
				"android.permission.WRITE_CALL_LOG" };

		return res;
	}

	public static String[] getReadsMsgPermissions() {

		// Three names that are also held by the fields R_MMS, R_SMS and RCV_SMS, written here as
		// literals. READ_SMS comes from the dangerous tier and the other two from the moderate
		// tier.
		String[] res = { "android.permission.RECEIVE_MMS",
				"android.permission.READ_SMS",
				"android.permission.RECEIVE_SMS" };

		return res;
	}

	public static String[] getReadsContactPermissions() {

		// Four names. WRITE_CONTACTS is the only one from the low tier; the other three are in
		// getDangerousPermissions.
		String[] res = { "android.permission.READ_CALL_LOG",
				"android.permission.READ_CONTACTS",
				"android.permission.SEND_SMS",
				"android.permission.WRITE_CONTACTS" };

		return res;
	}

	public static String[] getCostMoneyPermissions() {

		// Five names drawn from all three tiers. BROADCAST_SMS, PROCESS_OUTGOING_CALLS and
		// WRITE_SMS come from getDangerousPermissions, CALL_PRIVILEGED from getLowPermissions, and
		// CALL_PHONE from both the moderate and low lists.
		String[] res = { "android.permission.CALL_PHONE",
				"android.permission.CALL_PRIVILEGED",
				"android.permission.BROADCAST_SMS",
				"android.permission.PROCESS_OUTGOING_CALLS",
				"android.permission.WRITE_SMS" };

		return res;
	}
}
