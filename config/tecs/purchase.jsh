// A purchase of EUR 12.50 with EUR 1.50 tip at the TECS gateway of this folder's settings.
var client = new at.evronix.pos.ecr.tecs.TecsClient("88091234", "secret12", "localhost", 9200, 30000, false);
var r = client.purchase("1", "EUR", 12.50, 1.50, "Order-4711", 1, false);
System.out.println("ok=" + r.isOk() + " rc=" + r.getResponseCode() + " " + r.getResponseText() + " txid=" + r.getTransactionId()
        + " amount=" + r.getAmount() + " tip=" + r.getTipAmount() + " card=" + r.getCardNumber() + " " + r.getExpiry()
        + " brand=" + r.getBrand() + " cvm=" + r.getCVM() + " contactless=" + r.isContactless());
/exit
