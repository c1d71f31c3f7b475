/*
 * Checks AzureTTSVoice ordering and lookups, and the way ChatContactInfo assigns voices to
 * contacts. The expected orders depend on Robolectric's default en-US locale. voice builds a voice
 * from minimal JSON and adds its styles. shortNames reduces a list to comparable short names.
 */
package com.valnedor.notification.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.text.format.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Robolectric's device locale is en-US.
 */
@RunWith(RobolectricTestRunner.class)
public class AzureVoiceRulesTest {

    /**
     * The Locale is the first five characters of the short name. For example, voice("zh-CN-A",
     * "sad") gives Locale "zh-CN" and one style.
     */
    private static AzureTTSVoice voice(String shortName, String... styles) {
        AzureTTSVoice voice = AzureTTSVoice.fromJsonStr("{\"Name\": \"" + shortName + "\", \"ShortName\": \"" + shortName
                + "\", \"Locale\": \"" + shortName.substring(0, 5) + "\"}");
        voice.StyleList.addAll(Arrays.asList(styles));
        return voice;
    }

    private static ArrayList<String> shortNames(ArrayList<AzureTTSVoice> voices) {
        ArrayList<String> names = new ArrayList<>();
        voices.forEach(voice -> names.add(voice.ShortName));
        return names;
    }

    @Test
    public void voicesAndLocalesOfTheDeviceLocaleComeFirst() {
        AzureTTSVoice.saveAll(new ArrayList<>(Arrays.asList(voice("zh-CN-A", "sad", "calm"), voice("en-GB-B"),
                voice("en-US-C"), voice("en-US-D", "cheerful"))));
        // en-US voices come first, then other English voices (en-GB), then the rest. Within en-US,
        // D, with one style, precedes C, with none.
        assertEquals(Arrays.asList("en-US-D", "en-US-C", "en-GB-B", "zh-CN-A"), shortNames(AzureTTSVoice.getAll()));
        // Locales follow the same closeness order as the voices.
        assertEquals(Arrays.asList(Locale.US, Locale.UK, Locale.CHINA), AzureTTSVoice.getAllLocale());
        assertEquals(Arrays.asList("en-US-D", "en-US-C"), shortNames(AzureTTSVoice.getAllByLocale(Locale.US)));
        // The three-letter ISO codes "eng" and "GBR" find the en-GB voice.
        assertEquals("en-GB-B", AzureTTSVoice.getVoiceByLangAndCountry("eng", "GBR").ShortName);
    }

    @Test
    public void moreStylesOnlyOrderVoicesOfAnEquallyCloseLocale() {
        AzureTTSVoice.saveAll(new ArrayList<>(Arrays.asList(voice("es-US-C"), voice("zh-CN-Y", "sad"), voice("zh-CN-Z", "sad", "calm"))));
        // es-US-C has no styles yet precedes both zh-CN voices, because sharing the US country
        // counts first. Styles then order only the equally close zh-CN pair, Z with two styles
        // before Y with one.
        assertEquals(Arrays.asList("es-US-C", "zh-CN-Z", "zh-CN-Y"), shortNames(AzureTTSVoice.getAll()));
    }

    @Test
    public void contactsOfAGroupGetDistinctVoicesOfTheConfiguredLocaleAndKeepThem() {
        AzureTTSVoice.saveAll(new ArrayList<>(Arrays.asList(voice("zh-CN-A"), voice("zh-CN-B"), voice("en-US-C"))));
        // Saving a config built on a zh-CN voice sets the locale from which contacts draw their
        // voices.
        new AzureTTSConfig(AzureTTSVoice.getByShortName("zh-CN-A")).save();
        AzureTTSVoice alice = ChatContactInfo.search("com.chat", "family", "alice").azureTTSVoice;
        AzureTTSVoice bob = ChatContactInfo.search("com.chat", "family", "bob").azureTTSVoice;
        assertEquals("zh-CN", alice.Locale);
        assertEquals("zh-CN", bob.Locale);
        // The two contacts in the same group get different voices, and both are zh-CN even though
        // an en-US voice is saved.
        assertNotEquals(alice.ShortName, bob.ShortName);
        // A repeated search returns the voice stored for the contact, not a new pick.
        assertEquals(alice.ShortName, ChatContactInfo.search("com.chat", "family", "alice").azureTTSVoice.ShortName);
        assertEquals(2, ChatContactInfo.getAll().size());
    }

    @Test
    public void aFoundContactIsMarkedActiveAgain() {
        new ChatContactInfo(voice("zh-CN-A"), "com.chat", "family", "alice", 0).save();
        ChatContactInfo.search("com.chat", "family", "alice");
        // After a saved contact is found by search, its preActiveTime must lie within the last
        // minute.
        assertTrue(ChatContactInfo.getAll().get(0).preActiveTime > System.currentTimeMillis() - DateUtils.MINUTE_IN_MILLIS);
    }
}
