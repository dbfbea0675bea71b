/*
 * Gets each intermediate status (04 FF) the terminal sends during an exchange, e.g. to show
 * "insert card" on the register.
 */
package at.evronix.pos.ecr.zvt;

public interface IntermediateStatusInformationListener {

    void intermediateStatusInformation(IntermediateStatusInformation intermediateStatusInformation);
}
