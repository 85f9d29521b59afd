/*
 * Holds app-wide flags and the string keys that both ends of a preference lookup, a download
 * request or a screen change must agree on. Everything is static, so a value changed at run time
 * is seen by every class in the process, and xmlUpdateNeeded and xmlDemoNeeded start out false.
 * The nested classes group file extensions, download mode names and intent extra keys. An extra
 * put on an Intent under one key is only found when the reader uses the same string, so these
 * values must not drift apart between sender and receiver.
 */
package unnamed;

public class AppConstants {

    /**
     * These flags are plain mutable statics, not final, so any class can switch notifications,
     * downloads or the XML refresh on or off for the whole process.
     */
    public static boolean
            notificationsEnabled=true,
            downloadEnabled=true,
            xmlUpdateNeeded,
            xmlDemoNeeded;

    /**
     * Each key is the last segment of the package name com.sonicoctaves.baal_sanskar_marathi_demo
     * plus a suffix.
     */
    public static final String
            fullXmlVersionKey="baal_sanskar_marathi_demo_full_xml_version",
            demoXmlVersionKey="baal_sanskar_marathi_demo_demo_xml_version",
            imagesXmlVersionKey="baal_sanskar_marathi_demo_images_xml_version",
            imagesAvailableKey="baal_sanskar_marathi_demo_images_available";

    /**
     * Each extension includes its leading dot, so it can be appended straight to a base file name.
     */
    public static class FileExtensions
    {
        public static String
                soxExtension=".sox",
                xmlExtension=".xml",
                sofExtension=".sof",
                mp3Extension=".mp3";
    }

    /**
     * ChapterListFragment assigns updateMode when the user picks the whole-book download;
     * demoTitleSuffix begins with a space so it can follow a title directly.
     */
    public static class DownloadModes
    {
        public static String
                replaceMode="Replace",
                updateMode="Update",
                allMode="ALL",
                demoTitleSuffix=" - Demo";
    }

    public static class IntentExtras
    {
        /**
         * ChapterListFragment compares the callingActivity extra with musicPlayerMenuKey and,
         * ignoring case, with the same text as downloadManagerActivityKey, so changing either
         * value changes which branch it takes.
         */
        public static String
                callingActivityKey="callingActivity",
                selectedChapterIndexKey="selectedChapterIndex",
                startPointKey="startPoint",
                stopPointKey="stopPoint",
                highlightedChapterIdKey="highlightedChapterId",
                isSameChapterOpenedKey="isSameChapterOpened",
                musicPlayerMenuKey="MusicPlayerActivity-Menu",
                downloadOnlySelectedChapterKey="DOWNLOAD_ONLY_SELECTED_CHAPTER",
                shortcutMenuKey="SHORTCUT-MENU",
                highlightingOnKey="highlightingOn",
                startHighlightAtKey="startHighlightAt",
                bookmarkListMenuKey="BookmarkListActivity-Menu",
                downloadManagerActivityKey="DownloadManagerActivity",

                bookmarkBookNameKey="bookmarkBookName",
                bookmarkChapterNameKey="bookmarkChapterName",
                bookmarkPointKey="bookmarkPoint",
                highlightListActivityKey="HighlightListActivity",
                mainActivityKey="MainActivity",
                shortcutMenuOnHomeScreenKey="SHORTCUT-MENU-ON-HOME-SCREEN";
        public static String selectedBookNameKey="selectedBookName";
        /**
         * As ChapterListFragment reads it, 0 (also the default when the extra is absent) selects
         * the full book and any other number selects the demo book.
         */
        public static String appVersionKey="appVersion";
        public static String downloadModeKey="downloadMode";
        public static String notificationKey="notification";
        public static String chapterWiseKey="chapterWise";
    }
}
