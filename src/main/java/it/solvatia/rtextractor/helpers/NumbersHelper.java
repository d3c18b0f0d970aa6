/*
 * Converts money, quantity, price and tax-rate values between BigDecimal, text and scaled
 * integers. Values built from strings or doubles get a fixed scale: 2 for amounts and tax rates, 3
 * for quantities, 4 for prices, rounded HALF_DOWN. Display and parsing go through the default
 * locale's NumberFormat, whose separators can differ from the fixed '.' used to build BigDecimal
 * literals. The quantity and amount parsers log failures and fall back to zero with scale 2, and
 * many conversions treat a null input as that same zero. It also supplies locale-aware key
 * listeners for numeric fields, a cash rounding adjustment to multiples of 0.05 and the numeric
 * code of the default currency.
 */
package it.solvatia.rtextractor.helpers;

import android.os.Build;
import android.text.InputType;
import android.text.method.DigitsKeyListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.BitSet;
import java.util.Currency;
import java.util.Locale;

public class NumbersHelper {
    private static final int DECIMAL_SCALE_AMOUNT = 2;
    private static final int DECIMAL_SCALE_QUANTITY = 3;
    private static final int DECIMAL_SCALE_PRICE = 4;
    private static final int DECIMAL_SCALE_TAXRATE = DECIMAL_SCALE_AMOUNT;
    private static final char DECIMAL_SEPARATOR = '.';
    /**
     * HALF_DOWN differs from HALF_UP only at an exact half. At scale 2, 2.345 becomes 2.34, while
     * 2.3451 becomes 2.35.
     */
    public static final RoundingMode DECIMAL_ROUNDMODE = RoundingMode.HALF_DOWN;

    /**
     * A null input becomes 0.00.
     */
    public static BigDecimal getAmountDecimal(BigDecimal bigDecimal){
        if (bigDecimal == null)
            bigDecimal = getBigDecimalZERO();
        return bigDecimal.setScale(DECIMAL_SCALE_AMOUNT, DECIMAL_ROUNDMODE);
    }

    /**
     * The text goes straight to the BigDecimal constructor, so it must use '.' and no grouping,
     * whatever the locale.
     */
    public static BigDecimal getAmountDecimal(String string){
        return new BigDecimal(string).setScale(DECIMAL_SCALE_AMOUNT, DECIMAL_ROUNDMODE);
    }

    public static BigDecimal getAmountDecimal(double number){
        // Going through Double.toString uses the shortest decimal form of the double. So 0.1 gives
        // 0.10, not the long binary expansion that new BigDecimal(double) would keep.
        return getAmountDecimal(Double.toString(number));
    }

    public static BigDecimal getQuantityDecimal(String string){
        return new BigDecimal(string).setScale(DECIMAL_SCALE_QUANTITY, DECIMAL_ROUNDMODE);
    }

    public static BigDecimal getQuantityDecimal(double number){
        return getQuantityDecimal(Double.toString(number));
    }

    public static BigDecimal getPriceDecimal(String string){
        return new BigDecimal(string).setScale(DECIMAL_SCALE_PRICE, DECIMAL_ROUNDMODE);
    }

    public static BigDecimal getPriceDecimal(double number){
        return getPriceDecimal(Double.toString(number));
    }

    public static BigDecimal getTaxRateDecimal(String string){
        return new BigDecimal(string).setScale(DECIMAL_SCALE_TAXRATE, DECIMAL_ROUNDMODE);
    }

    public static BigDecimal getTaxRateDecimal(double number){
        return getTaxRateDecimal(Double.toString(number));
    }

    public static String getAmountString(BigDecimal bigDecimal) {
        return getAmountString(bigDecimal, true);
    }

    /**
     * Truncates toward zero to get the integer part, then rounds the rest to 4 decimals HALF_DOWN.
     * A fraction up to and including 0.00005 therefore counts as none: 3.00004 gives false,
     * 3.00006 gives true.
     */
    public static boolean hasFractionalPart(BigDecimal a){
        if (a == null)
           return false;
        BigDecimal integerPart = new BigDecimal(a.intValue());
        BigDecimal fractionalPart = a.subtract(integerPart);

        // Both sides have scale 4, so equals, which also compares scale, is reliable here.
        return !getPriceDecimal(fractionalPart.doubleValue()).equals(getPriceDecimal(getBigDecimalZERO().doubleValue()));
    }

    public static String getAmountString(BigDecimal bigDecimal, boolean includeCurrency) {
        if (bigDecimal == null)
            bigDecimal = getBigDecimalZERO();

        // Uses the default locale's currency format, so symbol, separators and number of decimals
        // follow the device settings.
        NumberFormat format = NumberFormat.getCurrencyInstance();

        if (!includeCurrency) {
            DecimalFormatSymbols dfs = ((DecimalFormat) format).getDecimalFormatSymbols();
            // The symbol is blanked instead of changing the pattern, and the text is then passed
            // through StringsHelper.removeSpaces.
            dfs.setCurrencySymbol("");
            ((DecimalFormat) format).setDecimalFormatSymbols(dfs);
            return StringsHelper.removeSpaces(format.format(bigDecimal));
        } else {
            return format.format(bigDecimal);
        }
    }

    /**
     * Rounds to the given scale, then formats without grouping and without trailing zeros, using
     * the locale's decimal separator. At scale 2, 1234.567 gives 1234.57 and 1234.50 gives 1234.5.
     */
    public static String getBigDecimalString(BigDecimal bigDecimal, int scale) {
        if (bigDecimal == null)
            bigDecimal = getBigDecimalZERO();

        bigDecimal = bigDecimal.setScale(scale, DECIMAL_ROUNDMODE);

        DecimalFormat format = new DecimalFormat();
        format.setMaximumFractionDigits(scale);
        format.setMinimumFractionDigits(0);
        format.setGroupingUsed(false);

        return format.format(bigDecimal);
    }

    public static BigDecimal getBigDecimalFromThousandths(int i) {
        return getBigDecimalFromInteger(i, 3);
    }

    public static BigDecimal getBigDecimalFromHundreds(int i) {
        return getBigDecimalFromInteger(i, 2);
    }

    /**
     * The int first becomes an amount with scale 2, then the point moves left. For 1250, 3
     * positions give 1.25000 and 2 positions give 12.5000.
     */
    public static BigDecimal getBigDecimalFromInteger(int i, int decimalPositions) {
        return getAmountDecimal(new BigDecimal(i).doubleValue()).movePointLeft(decimalPositions);
    }

    public static int getBigDecimalThousandths(BigDecimal bigDecimal) {
        if (bigDecimal == null)
            return 0;
        // intValue truncates toward zero, so 1.2345 gives 1234 and -1.2345 gives -1234.
        return bigDecimal.multiply(new BigDecimal("1000.00")).intValue();
    }

    public static int getBigDecimalInteger(BigDecimal bigDecimal, int decimalPositions) {
        if (bigDecimal == null)
            return 0;
        // Truncates like the fixed variants: 2.789 with 2 positions gives 278.
        return bigDecimal.multiply(new BigDecimal(Math.pow(10, decimalPositions))).intValue();
    }

    public static int getBigDecimalHundreds(BigDecimal bigDecimal) {
        if (bigDecimal == null)
            return 0;
        return bigDecimal.multiply(new BigDecimal("100.00")).intValue();
    }

    /**
     * Uses the default locale's number pattern, so its grouping separator and its limit on
     * fraction digits apply.
     */
    public static String getQuantityString(BigDecimal bigDecimal) {
        if (bigDecimal == null) {
            bigDecimal = getBigDecimalZERO();
        }
        DecimalFormat decimalFormat = new DecimalFormat();
        return decimalFormat.format(bigDecimal);
    }

    public static String getBigDecimalDecimalSeparatorString() {
        return Character.toString(getBigDecimalDecimalSeparator());
    }

    /**
     * Fixed '.', the separator BigDecimal's string constructor expects. It does not depend on the
     * locale separator below, which is for user-facing text.
     */
    public static char getBigDecimalDecimalSeparator() {
        return DECIMAL_SEPARATOR;
    }

    public static Character getLocaleDecimalSeparator() {
        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance();
        return decimalFormat.getDecimalFormatSymbols().getDecimalSeparator();
    }

    public static Character getLocaleGroupingSeparator() {
        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance();
        return decimalFormat.getDecimalFormatSymbols().getGroupingSeparator();
    }

    public static String getLocaleDecimalSeparatorString(){
        return Character.toString(getLocaleDecimalSeparator());
    }

    public static BigDecimal getBigDecimalZERO() {
        // Built from text so the zero carries scale 2. equals treats 0.00 and 0 as different,
        // while compareTo does not.
        return new BigDecimal("0" + getBigDecimalDecimalSeparator() + "00");
    }

    public static BigDecimal getBigDecimalONE() {
        return new BigDecimal("1" + getBigDecimalDecimalSeparator() + "00");
    }

    public static String getLocaleCurrencySymbol() {
        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance();
        return decimalFormat.getDecimalFormatSymbols().getCurrencySymbol();
    }

    /**
     * NumberFormat.parse reads from the start and ignores trailing text, so "12abc" gives 12, and
     * with an Italian locale "1.234,5" gives 1234.5. An unparsable or null string leaves 0.00 and
     * logs the exception.
     */
    public static BigDecimal parseQuantity(String quantity) {
        BigDecimal finalValue = getBigDecimalZERO();

        try {
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            Number number = numberFormat.parse(quantity);
            finalValue = new BigDecimal(number.toString());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return finalValue;
    }

    public static BigDecimal parseAmount(String amount) {
        return parseAmount(amount, true);
    }

    /**
     * With includeCurrency the text must match the locale's currency format, symbol included.
     * Without it, the text goes through StringsHelper.removeSpaces and is parsed as a plain
     * number. Any failure leaves 0.00.
     */
    public static BigDecimal parseAmount(String amount, boolean includeCurrency) {
        BigDecimal finalValue = getBigDecimalZERO();

        try {
            NumberFormat numberFormat;
            if (includeCurrency) {
                numberFormat = NumberFormat.getCurrencyInstance();
            } else {
                numberFormat = NumberFormat.getNumberInstance();
            }

            if (!includeCurrency) {
                amount = StringsHelper.removeSpaces(amount);
            }
            Number number = numberFormat.parse(amount);
            finalValue = new BigDecimal(number.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return finalValue;
    }

    /**
     * Returns defaultVal for null and for non-numeric text alike.
     */
    public static int tryParseInt(String value, int defaultVal) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public static BigDecimal getPercentValue(BigDecimal bigDecimal, BigDecimal percent) {
        if (bigDecimal == null) {
            bigDecimal = getBigDecimalZERO();
        }
        // Example: 12.35 at 10 percent is 1.235, which rounds HALF_DOWN to 1.23.
        return bigDecimal.multiply(percent).divide(new BigDecimal("100.00"), DECIMAL_SCALE_AMOUNT, DECIMAL_ROUNDMODE);
    }

    public static BigDecimal getPercent(BigDecimal bigDecimal, BigDecimal amount) {
        if (bigDecimal == null) {
            bigDecimal = getBigDecimalZERO();
        }

        // Inverse of getPercentValue, giving what percent amount is of bigDecimal: 30.00 of 200.00
        // gives 15.00.
        return amount.multiply(new BigDecimal("100.00")).divide(bigDecimal, DECIMAL_SCALE_AMOUNT, DECIMAL_ROUNDMODE);
    }

    public static DecimalKeyListener getDecimalKeyListener() {
        return new DecimalKeyListener();
    }

    public static PositiveDecimalKeyListener getPositiveDecimalKeyListener() {
        return new PositiveDecimalKeyListener();
    }

    public static String getTransportableString(BigDecimal bigDecimal) throws Exception {
        try {

            if (bigDecimal == null) {
                bigDecimal = getBigDecimalZERO();
            }
            // Scales to hundredths and truncates: 12.345 gives "1234", and null gives "0".
            return String.valueOf(bigDecimal.movePointRight(2).intValue());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public static class DecimalKeyListener extends DigitsKeyListener {
        /**
         * The locale decimal separator is read when the listener is created, so an instance keeps
         * the separator of the locale current at that moment.
         */
        private final char[] acceptedCharacters = {
                '0',
                '1',
                '2',
                '3',
                '4',
                '5',
                '6',
                '7',
                '8',
                '9',
                '-',
                getLocaleDecimalSeparator()};

        @Override
        protected char[] getAcceptedChars() {
            return acceptedCharacters;
        }

        @Override
        public int getInputType() {
            // The keyboard shown follows this input type, while filtering of typed characters
            // follows getAcceptedChars.
            return InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }
    }

    /**
     * Same as DecimalKeyListener but without '-', so a minus sign cannot be typed.
     */
    public static class PositiveDecimalKeyListener extends DigitsKeyListener {
        private final char[] acceptedCharacters = {
                '0',
                '1',
                '2',
                '3',
                '4',
                '5',
                '6',
                '7',
                '8',
                '9',
                getLocaleDecimalSeparator()};

        @Override
        protected char[] getAcceptedChars() {
            return acceptedCharacters;
        }

        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }
    }

    public static boolean isZeroOrNull(BigDecimal bigDecimal){
        if (bigDecimal == null)
            return true;
        // compareTo ignores scale, so 0, 0.0 and 0.000 all count as zero.
        return bigDecimal.compareTo(getBigDecimalZERO()) == 0;
    }

    /**
     * Bit i of the set is bit i of the byte, least significant first. 0x05 sets bits 0 and 2, and
     * -128 sets only bit 7, because the sign bits shifted in are never read.
     */
    public static BitSet fromByte(byte b) {
        BitSet bits = new BitSet(8);
        for (int i = 0; i < 8; i++) {
            bits.set(i, (b & 1) == 1);
            b >>= 1;
        }
        return bits;
    }

    /**
     * Returns the amount to add to price so it lands on a multiple of 0.05, chosen from the
     * remainder modulo 0.10. 1.22 gives -0.02 (to 1.20), 1.23 gives +0.02 (to 1.25), 1.27 gives
     * -0.02 (to 1.25) and 1.28 gives +0.02 (to 1.30).
     */
    public static BigDecimal getRoundCashPriceFactor(BigDecimal price){
        BigDecimal rem = price.remainder(new BigDecimal("0.10"));
        if (rem.compareTo(new BigDecimal("0.02")) <= 0){
            return rem.negate();
        }else {
            if (rem.compareTo(new BigDecimal("0.05")) <= 0){
                return (new BigDecimal("0.05")).subtract(rem);
            }else {
                if (rem.compareTo(new BigDecimal("0.07")) <= 0) {
                    return (new BigDecimal("0.05")).subtract(rem);
                }else{
                    return (new BigDecimal("0.1")).subtract(rem);
                }
            }
        }
    }

    public static int getCurrencyNumericCode() {
        // Currency.getNumericCode is used only from Android N on. Older devices use a fixed map of
        // ISO 4217 codes: 978 for the euro, 840 for the US dollar, 826 for the pound sterling, and
        // the euro for any other locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Currency.getInstance(Locale.getDefault()).getNumericCode();
        } else {

            switch (Locale.getDefault().toString()) {
                case "it_IT":
                    return 978;
                case "en_US":
                    return 840;
                case "en_GB":
                    return 826;
                default:
                    return 978;
            }
        }
    }
}
