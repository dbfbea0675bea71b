/*
 * Where a transaction comes from: card present, mail or telephone order, pre-authorisation, or the
 * capture of one. TecsECR.generate writes the one-character code near the end of the request.
 */
package at.evronix.pos.ecr.tecs;

enum TecsTxOriginIdentifier {

    FACE2FACE("0"),
    MOTO("1"),
    PRE_AUTHORIZATION("2"),
    CAPTURE("3");

    private String code;

    TecsTxOriginIdentifier(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }
}
