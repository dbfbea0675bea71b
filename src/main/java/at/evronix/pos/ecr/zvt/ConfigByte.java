/*
 * The config byte the register sent with its registration (06 00). Its bits say what the register
 * wants: 02 it prints the payment receipts, 04 it prints the administration receipts, 08 it wants
 * intermediate status information.
 */
package at.evronix.pos.ecr.zvt;

public class ConfigByte {

    private static int configByte = 0;

    public static void setConfigByte(int value) {
        configByte = value & 0xFF;
    }

    public static int getConfigByte() {
        return configByte;
    }

    public static boolean isEcrPrintsPaymentReceipt() {
        return (configByte & 0x02) != 0;
    }

    public static boolean isEcrPrintsAdministrationReceipt() {
        return (configByte & 0x04) != 0;
    }

    /**
     * True when the register prints any receipt, payment or administration.
     */
    public static boolean isEcrRequestsReceipt() {
        return (configByte & 0x06) != 0;
    }

    public static boolean isEcrRequiredStatusInformation() {
        return (configByte & 0x08) != 0;
    }
}
