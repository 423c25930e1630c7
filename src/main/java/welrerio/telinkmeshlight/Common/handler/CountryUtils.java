/*
 * Builds the alphabetised country list from string resources and resolves a country from a country
 * code. getCountryList splits each resource entry, derives a pinyin spelling and an index letter,
 * and sorts with CountryComparator. findCountryByCode maps a code to a name through the
 * CountryCodes array, then looks that name up in a freshly built list. getLocalCountry feeds it
 * the SIM country, falling back to the locale.
 */
package welrerio.telinkmeshlight.Common.handler;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.WebService.models.CountryBean;
import welrerio.telinkmeshlight.model.NamedItemWithDetails;

public class CountryUtils {

    public static CountryBean findCountryByCode(String nationCode) {
        String countryName = "";

        WelrerioLightApplication context = WelrerioLightApplication.getInstance();
        for (String s : context.getResources().getStringArray(R.array.CountryCodes)) {
            String[] parts = s.split(",");
            // Each CountryCodes entry is "name,code"; both codes are trimmed before comparing, and
            // the first match wins.
            if (parts[1].trim().equals(nationCode.trim())) {
                countryName = parts[0];
                break;
            }
        }

        // The whole list is rebuilt, converted and sorted on every lookup.
        List<NamedItemWithDetails> nameItems = getCountryList();
        for (NamedItemWithDetails item : nameItems) {
            if (countryName.equals(item.name)) {
                CountryBean country = new CountryBean();
                // nationName takes the entry's id, not the name it was matched on.
                country.nationName = item.id;
                country.nationCode = nationCode;

                return country;
            }
        }

        // Reached when the code or the resulting name has no entry.
        return null;
    }

    public static ArrayList<NamedItemWithDetails> getCountryList() {
        String[] hmiCountryItems = WelrerioLightApplication.getInstance().getResources().getStringArray(R.array.country_code_list);
        ArrayList<NamedItemWithDetails> countryList = new ArrayList<>();

        NamedItemWithDetails hmiItem;
        CountryComparator comparator = new CountryComparator();

        LetterIndexer letterIndexer = new LetterIndexer();

        PinyinConverter converter = new PinyinConverter();

        for (String item : hmiCountryItems) {
            // split takes a regex, so '*' is escaped; field 0 is the id, field 1 the compact name,
            // and any further fields are ignored.
            String[] itemArray = item.split("\\*");
            String id = itemArray[0];
            String compactName = itemArray[1];
            String pinyin = converter.convert(id);

            hmiItem = new NamedItemWithDetails(id, compactName, pinyin);

            String letter = letterIndexer.getFirstLetter(pinyin);
            if (letter == null) {
                // Used when the pinyin is null or blank.
                letter = letterIndexer.getFirstLetter(id);
            }
            hmiItem.subtitle = letter;
            countryList.add(hmiItem);
        }

        Collections.sort(countryList, comparator);

        return countryList;
    }

    public static String getLanguage() {
        WelrerioLightApplication context = WelrerioLightApplication.getInstance();
        Locale locale = context.getResources().getConfiguration().locale;

        return locale.getLanguage();
    }

    public static CountryBean getLocalCountry() {
        String code = "";

        WelrerioLightApplication context = WelrerioLightApplication.getInstance();
        TelephonyManager reTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        code = reTelephonyManager.getSimCountryIso();
        code = code.toUpperCase();

        // The SIM value is uppercased first; the locale country is used only when the SIM reports
        // an empty country.
        if (TextUtils.isEmpty(code)) {
            Locale locale = context.getResources().getConfiguration().locale;
            code = locale.getCountry();
        }

        return findCountryByCode(code);
    }
}
