/*
 * Models one speech voice as a plain Gson-mapped record and keeps the whole voice catalogue in
 * SharedPreferences as a set of JSON strings under "azure_tts_voice_tts". saveAll writes that set
 * and getAll is its only reader: it parses each string and sorts the voices so that those matching
 * the device language and country come first. Every static lookup (by locale, name, short name,
 * language and country, or at random) calls getAll again, directly or through getAllByLocale, so
 * each call re-reads and re-sorts the stored set. Locale strings are expected as
 * "language-country", and only the first two hyphen-separated parts are used.
 */
package com.valnedor.notification.bean;

import android.util.ArraySet;

import com.google.gson.Gson;
import com.valnedor.notification.AppContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class AzureTTSVoice {
    public static final String TAG = "AzureTTSVoice";
    /**
     * The public field names are also the JSON keys Gson reads and writes, so renaming one changes
     * the stored format and loses that value from voices saved earlier.
     */
    public String Name = null;
    public String DisplayName = null;
    public String LocalName = null;
    public String ShortName = null;
    public String Gender = null;
    public String Locale = null;
    public String SampleRateHertz = null;
    public String VoiceType = null;
    public String Status = null;
    /**
     * The lists start empty. Gson builds objects through the public no-argument constructor when
     * one exists, so stored JSON that lacks these keys still yields empty lists, and the sort
     * comparator's size() calls rely on that.
     */
    public ArrayList<String> StyleList = new ArrayList<>();
    public ArrayList<String> RolePlayList = new ArrayList<>();
    public ArrayList<String> SecondaryLocaleList = new ArrayList<>();

    /**
     * SecondaryLocaleList is not a parameter, so it keeps its initial empty list; the style and
     * role lists are stored by reference, not copied.
     */
    public AzureTTSVoice(String name, String displayName, String localName, String shortName, String gender, String locale, String sampleRateHertz, String voiceType, String status, ArrayList<String> styleList, ArrayList<String> rolePlayList) {
        Name = name;
        DisplayName = displayName;
        LocalName = localName;
        ShortName = shortName;
        Gender = gender;
        Locale = locale;
        SampleRateHertz = sampleRateHertz;
        VoiceType = voiceType;
        Status = status;
        StyleList = styleList;
        RolePlayList = rolePlayList;
    }

    /**
     * The inverse of toJson; ChatContactInfo uses it to turn a stored voice string back into an
     * object.
     */
    public static AzureTTSVoice fromJsonStr(final String str) {
        final Gson gson = new Gson();
        return gson.fromJson(str, AzureTTSVoice.class);
    }


    public String toJson() {
        final Gson gson = new Gson();
        return gson.toJson(this);
    }


    /**
     * Splits Locale on "-" and uses the first two parts, so "zh-CN" gives Locale("zh", "CN") and
     * any third part is ignored. A null Locale falls back to the device default, while a value
     * with no hyphen makes index 1 throw ArrayIndexOutOfBoundsException.
     */
    public Locale getLocale() {
        if (this.Locale == null) {
            return java.util.Locale.getDefault();
        }
        final String languageCode = Locale.split("-")[0];
        final String countryCode = Locale.split("-")[1];
        return new Locale(languageCode, countryCode);
    }

    /**
     * Returns a fresh list with "default" at index 0 followed by the stored roles, e.g. ["Girl"]
     * becomes ["default", "Girl"]; the field itself is left unchanged.
     */
    public ArrayList<String> getRolePlayList() {
        final ArrayList<String> names = new ArrayList<>();
        names.add("default");
        names.addAll(this.RolePlayList);
        return names;
    }

    /**
     * Converts each "language-country" entry to three-letter ISO codes, so "en-US" becomes
     * "eng-USA", the same joined format that getAllByLocale compares against.
     */
    public ArrayList<String> getSecondaryLocaleISO3Names() {
        final ArrayList<String> names = new ArrayList<>();
        for (String s : this.SecondaryLocaleList) {
            final String languageCode = s.split("-")[0];
            final String countryCode = s.split("-")[1];
            Locale region = new Locale(languageCode, countryCode);
            names.add(region.getISO3Language() + "-" + region.getISO3Country());
        }
        return names;
    }

    /**
     * Same pattern as getRolePlayList: "default" always comes first, so index 0 means no explicit
     * style.
     */
    public ArrayList<String> getStyleList() {
        final ArrayList<String> names = new ArrayList<>();
        names.add("default");
        names.addAll(this.StyleList);
        return names;
    }


    /**
     * A string set has no order, so the sort below is what gives callers a repeatable ranking.
     * Every stored voice needs a two-part Locale here, because the comparator splits it without a
     * null check.
     */
    public static ArrayList<AzureTTSVoice> getAll() {
        final Gson gson = new Gson();
        final Set<String> set = AppContext.getPreferences().getStringSet("azure_tts_voice_tts", new ArraySet<>());
        final ArrayList<AzureTTSVoice> azureTTSVoices = new ArrayList<>();
        for (String string : set) {
            azureTTSVoices.add(gson.fromJson(string, AzureTTSVoice.class));
        }
        //排序
        final String deviceCountry = java.util.Locale.getDefault().getCountry();
        final String deviceLanguage = java.util.Locale.getDefault().getLanguage();
        // Weights: first part equal to the device language is 2, second part equal to the device
        // country is 1; more styles plus roles only decides between equal scores. The result is
        // negated so higher scores sort first. With a zh-CN device, "zh-CN" beats "zh-TW" by 1
        // and beats "en-US" by 3.
        azureTTSVoices.sort((a1, a2) -> {
            int sortWeight = 0;
            final String a1Language = a1.Locale.split("-")[0];
            final String a1Country = a1.Locale.split("-")[1];
            final String a2Language = a2.Locale.split("-")[0];
            final String a2Country = a2.Locale.split("-")[1];
            int res = 0;
            if (a1Country.equals(deviceCountry) && !a2Country.equals(deviceCountry)) {
                res += 1;
            } else if (!a1Country.equals(deviceCountry) && a2Country.equals(deviceCountry)) {
                res -= 1;
            }
            if (a1Language.equals(deviceLanguage) && !a2Language.equals(deviceLanguage)) {
                res += 2;
            } else if (!a1Language.equals(deviceLanguage) && a2Language.equals(deviceLanguage)) {
                res -= 2;
            }
            if (res == 0 && a1.StyleList.size() + a1.RolePlayList.size() > a2.StyleList.size() + a2.RolePlayList.size()) {
                res += 1;
            }
            if (res == 0 && a1.StyleList.size() + a1.RolePlayList.size() < a2.StyleList.size() + a2.RolePlayList.size()) {
                res -= 1;
            }
            // Negating res makes the higher-scoring voice compare as smaller, so List.sort puts it
            // earlier. Equal scores return 0 and keep the set's iteration order, because List.sort
            // is stable.
            sortWeight = sortWeight - res;

            return sortWeight;
        });
        return azureTTSVoices;
    }

    /**
     * 根据语言（country-language）过滤
     *
     * @param locale 语言标志 使用getISO3Country和getISO3Language连接
     */
    public static ArrayList<AzureTTSVoice> getAllByLocale(Locale locale) {
        // Filters the sorted getAll result in place and keeps a voice only when both its ISO3
        // language and its ISO3 country match the argument. A voice "zh-CN" therefore matches
        // Locale("zh", "CN") because both map to "zho" and "CHN".
        final ArrayList<AzureTTSVoice> allVoices = getAll();
        final String locIdentifier = locale.getISO3Language() + "-" + locale.getISO3Country();
        allVoices.removeIf(val -> {
            final String languageCode = val.Locale.split("-")[0];
            final String countryCode = val.Locale.split("-")[1];
            final Locale tmpLocale = new Locale(languageCode, countryCode);
            if (tmpLocale.getISO3Language().equals(locale.getISO3Language())
                    && tmpLocale.getISO3Country().equals(locale.getISO3Country())) {
                return false;
            } else {
                return true;
            }
        });
        return allVoices;
    }

    /**
     * 获取支持的所有语言
     *
     * @return 语言
     */
    public static ArrayList<Locale> getAllLocale() {
        final ArrayList<AzureTTSVoice> allVoices = getAll();
        final Set<String> allLocale = new HashSet<>();
        final ArrayList<Locale> locales = new ArrayList<>();

        // The HashSet merges voices that share a Locale string, so ten "en-US" voices yield a
        // single Locale("en", "US").
        for (AzureTTSVoice allVoice : allVoices) {
            allLocale.add(allVoice.Locale);
        }

        for (String locale : allLocale) {
            locales.add(new Locale(locale.split("-")[0], locale.split("-")[1]));
        }

        //手机当前国家、语言配置优先
        final Locale preferenceLocale = java.util.Locale.getDefault();
        final String language = preferenceLocale.getISO3Language();
        final String country = preferenceLocale.getISO3Country();

        // Language and country each score one point. On a zh-CN device, zh-CN beats zh-TW by 1
        // (country) and zh-TW beats en-US by 1 (language), giving the order zh-CN, zh-TW, en-US;
        // returning -res puts higher scores first.
        locales.sort((l1, l2) -> {
            int res = 0;
            String l1Language = l1.getISO3Language();
            String l1Country = l1.getISO3Country();

            String l2Language = l2.getISO3Language();
            String l2Country = l2.getISO3Country();

            if (l1Language.equals(language) && !l2Language.equals(language)) {
                res += 1;
            } else if (!l1Language.equals(language) && l2Language.equals(language)) {
                res -= 1;
            }

            if (l1Country.equals(country) && !l2Country.equals(country)) {
                res += 1;
            } else if (!l1Country.equals(country) && l2Country.equals(country)) {
                res -= 1;
            }
            return -res;
        });

        return locales;
    }


    /**
     * Names come out in getAll's device-first order.
     */
    public static ArrayList<String> getAllNames() {
        final ArrayList<AzureTTSVoice> allVoices = getAll();
        final ArrayList<String> names = new ArrayList<>();
        allVoices.forEach(val -> {
            names.add(val.Name);
        });
        return names;
    }

    /**
     * Matching goes through getLocale, so a voice with a null Locale counts as the device default
     * locale.
     */
    public static ArrayList<String> getAllNamesByLocale(Locale locale) {
        final ArrayList<AzureTTSVoice> allVoices = getAll();
        final ArrayList<String> names = new ArrayList<>();
        final String locIdentifier = locale.getISO3Language() + "-" + locale.getISO3Country();
        allVoices.forEach(val -> {
            if (val.getLocale().getISO3Language().equals(locale.getISO3Language())
                    && val.getLocale().getISO3Country().equals(locale.getISO3Country())) {
                names.add(val.Name);
            }
        });
        return names;
    }

    /**
     * The loop never stops early, so when several voices share a Name the last one in sorted order
     * wins. With no match it returns a new empty voice (null strings, empty lists), never null.
     */
    public static AzureTTSVoice getByName(String name) {
        final ArrayList<AzureTTSVoice> all = AzureTTSVoice.getAll();
        AzureTTSVoice voice = new AzureTTSVoice();
        for (AzureTTSVoice azureTTSVoice : all) {
            if (name.equals(azureTTSVoice.Name)) {
                voice = azureTTSVoice;
            }
        }
        return voice;
    }


    /**
     * Stops at the first ShortName match, so unlike getByName the earliest voice in sorted order
     * wins; with no match it likewise returns an empty voice rather than null.
     */
    public static AzureTTSVoice getByShortName(String shortName) {
        final ArrayList<AzureTTSVoice> all = AzureTTSVoice.getAll();
        AzureTTSVoice voice = new AzureTTSVoice();
        for (AzureTTSVoice azureTTSVoice : all) {
            if (shortName.equals(azureTTSVoice.ShortName)) {
                voice = azureTTSVoice;
                break;
            }
        }
        return voice;
    }

    public static ArrayList<AzureTTSVoice> getPreferenceLocaleVoices() {
        final AzureTTSConfig azureTTSConfig = AzureTTSConfig.get();
        final Locale locale = java.util.Locale.getDefault();
        // Uses the locale of the configured voice when one is set, otherwise the device locale.
        return AzureTTSVoice.getAllByLocale(azureTTSConfig.voice == null ? locale : azureTTSConfig.voice.getLocale());
    }

    public static AzureTTSVoice getRandom() {
        final AzureTTSConfig azureTTSConfig = AzureTTSConfig.get();
        final Locale locale = azureTTSConfig.getLocale();
        final ArrayList<AzureTTSVoice> voices = getAllByLocale(locale);
        // Math.random() lies in [0, 1), so with 4 voices the index is 0 to 3. The list must not be
        // empty: with no voices the index is 0, and get throws IndexOutOfBoundsException.
        final int index = (int) (Math.random() * voices.size());
        return voices.get(index);
    }

    /**
     * Both arguments must be three-letter ISO codes, e.g. "zho" and "CHN", because they are
     * compared with each voice's converted locale. Returns the first match in sorted order, or an
     * empty voice when none matches.
     */
    public static AzureTTSVoice getVoiceByLangAndCountry(String anotherLanguage, String anotherCountry) {
        final String locIdentifier = anotherLanguage + "-" + anotherCountry;
        AzureTTSVoice voice = new AzureTTSVoice();
        for (AzureTTSVoice azureTTSVoice : AzureTTSVoice.getAll()) {
            final String languageCode = azureTTSVoice.Locale.split("-")[0];
            final String countryCode = azureTTSVoice.Locale.split("-")[1];
            Locale locale = new Locale(languageCode, countryCode);
            if (locIdentifier.equals(locale.getISO3Language() + "-" + locale.getISO3Country())) {
                return azureTTSVoice;
            }
        }
        return voice;
    }

    /**
     * Replaces the whole stored set, and a null list stores an empty set. Voices with identical
     * JSON collapse into one entry. apply() updates memory at once and writes to disk
     * asynchronously.
     */
    public static void saveAll(ArrayList<AzureTTSVoice> voices) {
        final Set<String> voiceJsonSet = new ArraySet<>();
        if (voices != null) {
            for (AzureTTSVoice voice : voices) {
                voiceJsonSet.add(voice.toJson());
            }
        }
        AppContext.getPreferences().edit().putStringSet("azure_tts_voice_tts", voiceJsonSet).apply();
    }

    /**
     * Gson uses this constructor, and the lookups use it to return an empty voice when nothing
     * matches.
     */
    public AzureTTSVoice() {
    }
}
