/*
 * The test cards the terminal simulators pay with: PAN, expiry (YYMM), brand, EMV application id
 * and preferred name, ZVT card type id (hex), how the card is read and how the cardholder is
 * verified.
 */
package at.evronix.helper;

import java.util.Random;

public class TestCards {

	/**
	 * One generator shared by every call to getRandomTestCard.
	 */
	private static final Random RANDOM = new Random();

	private final String pan;
	private final String exp;
	private final String brand;
	private final String appID;
	private final String prefAppName;
	private final String zvtCardTypeID;
	private final CardTechnology zvtCardTechnology;
	private final CardholderAuthentication zvtCardHolderAuthentication;

	/**
	 * Private, so instances come only from the static factories below, each building a new object
	 * with fixed values.
	 */
	private TestCards(String pan, String exp, String brand, String appID, String prefAppName, String zvtCardTypeID,
			CardTechnology zvtCardTechnology, CardholderAuthentication zvtCardHolderAuthentication) {
		this.pan = pan;
		this.exp = exp;
		this.brand = brand;
		this.appID = appID;
		this.prefAppName = prefAppName;
		this.zvtCardTypeID = zvtCardTypeID;
		this.zvtCardTechnology = zvtCardTechnology;
		this.zvtCardHolderAuthentication = zvtCardHolderAuthentication;
	}

	public static TestCards getCreditCard() {
		return new TestCards("5413330089600010", "2912", "MasterCard", "A0000000041010", "MASTERCARD", "06",
				CardTechnology.CHIP, CardholderAuthentication.OFFLINE_PIN);
	}

	/**
	 * Several cards share brand, expiry, application id and type id and differ only in PAN, how
	 * the card is read and how the holder is verified, so a test can choose the reading and
	 * verification path it needs.
	 */
	public static TestCards getMasterCard() {
		return new TestCards("5413330089020011", "2912", "MasterCard", "A0000000041010", "MASTERCARD", "06",
				CardTechnology.NFC, CardholderAuthentication.ONLINE_PIN);
	}

	public static TestCards getVisa() {
		return new TestCards("4761739001010010", "2912", "VISA", "A0000000031010", "VISA CREDIT", "0A",
				CardTechnology.NFC, CardholderAuthentication.NO_CARDHOLDER_AUTHENTICATION);
	}

	public static TestCards getSignatureBasedCreditCard() {
		return new TestCards("4761739001010119", "2912", "VISA", "A0000000031010", "VISA CREDIT", "0A",
				CardTechnology.CHIP, CardholderAuthentication.SIGNATURE);
	}

	public static TestCards getDebitCard() {
		return new TestCards("679999890000006013", "2912", "Maestro", "A0000000043060", "MAESTRO", "2E",
				CardTechnology.CHIP, CardholderAuthentication.ONLINE_PIN);
	}

	public static TestCards getMaestro() {
		return new TestCards("679999890000006021", "2912", "Maestro", "A0000000043060", "MAESTRO", "2E",
				CardTechnology.MAGSTRIPE, CardholderAuthentication.ONLINE_PIN);
	}

	public static TestCards getMasterCardDebit() {
		return new TestCards("5413330089010012", "2912", "Debit MasterCard", "A0000000041010", "DEBIT MASTERCARD",
				"06", CardTechnology.CHIP, CardholderAuthentication.OFFLINE_PIN);
	}

	public static TestCards getMaestroCtlsNoCVM() {
		return new TestCards("679999890000006039", "2912", "Maestro", "A0000000043060", "MAESTRO", "2E",
				CardTechnology.NFC, CardholderAuthentication.NO_CARDHOLDER_AUTHENTICATION);
	}

	public static TestCards getMaestroCtlsPin() {
		return new TestCards("679999890000006047", "2912", "Maestro", "A0000000043060", "MAESTRO", "2E",
				CardTechnology.NFC, CardholderAuthentication.ONLINE_PIN);
	}

	public static TestCards getMaestroChipPin() {
		return new TestCards("679999890000006054", "2912", "Maestro", "A0000000043060", "MAESTRO", "2E",
				CardTechnology.CHIP, CardholderAuthentication.OFFLINE_PIN);
	}

	/**
	 * The stored value card the ZVT simulator books reversals on.
	 */
	public static TestCards getSVKCard() {
		// Unlike the other cards it has an empty application id and preferred name, and
		// getRandomTestCard never picks it.
		return new TestCards("628000000000000016", "2912", "SVK", "", "", "05", CardTechnology.MAGSTRIPE,
				CardholderAuthentication.NO_CARDHOLDER_AUTHENTICATION);
	}

	public static TestCards getRandomTestCard() {
		// nextInt(10) yields 0 to 9, one value for each of the ten cards below, each equally
		// likely.
		switch (RANDOM.nextInt(10)) {
		case 0:
			return getCreditCard();
		case 1:
			return getMasterCard();
		case 2:
			return getVisa();
		case 3:
			return getSignatureBasedCreditCard();
		case 4:
			return getDebitCard();
		case 5:
			return getMaestro();
		case 6:
			return getMasterCardDebit();
		case 7:
			return getMaestroCtlsNoCVM();
		case 8:
			return getMaestroCtlsPin();
		// Only 9 reaches here, since nextInt(10) returns nothing higher.
		default:
			return getMaestroChipPin();
		}
	}

	public String getPan() {
		return pan;
	}

	public String getExp() {
		return exp;
	}

	public String getBrand() {
		return brand;
	}

	public String getAppID() {
		return appID;
	}

	public String getPrefAppName() {
		return prefAppName;
	}

	/**
	 * The type id is kept as hex digits and returned as text, without conversion.
	 */
	public String getZVTCardTypeID() {
		return zvtCardTypeID;
	}

	/**
	 * toString of the returned enum gives the two-digit code a ZVT tag carries.
	 */
	public CardTechnology getZVTCardTechnology() {
		return zvtCardTechnology;
	}

	/**
	 * getCardHolderAuthenticationText on the result gives the receipt word; toString gives the
	 * code.
	 */
	public CardholderAuthentication getZVTCardHolderAuthentication() {
		return zvtCardHolderAuthentication;
	}
}
