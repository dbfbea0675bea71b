/*
 * Turns the reconciliation block inside a reply's extra data into a JSON string with descriptive
 * key names. parse finds RECON_DATA={...} and reparses it as a JSON object. It copies
 * per-card-type entries from the CBD array into cardtypeData and the overall sums into the top
 * level, and int2float converts the amounts. Response.setExtraData calls it and stores the result.
 */
package at.elteren.smartpos.data;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ReconciliationParser
{
	/**
	 * parse reconciliation data into a JSON string
	 * @param extraData the data to be parsed
	 * @return a JSON string, or null if no reconciliation data could be parsed
	 */
	static String parse(String extraData)
	{
		if(extraData.contains("RECON_DATA="))
		{
			// The greedy (.+) runs to the last '}' on the same line, which keeps braces nested in
			// the JSON inside the group.
			Pattern pattern = Pattern.compile("RECON_DATA=\\{(.+)\\}");
			Matcher m = pattern.matcher(extraData);
			if(m.find())
			{
				String reconString = null;
				if(m.group(1) != null)
				{
					reconString = m.group(1);
					if(reconString.isEmpty())
					{
						reconString = null;
					}
				}
				if(reconString != null)
				{
					try
					{
						// The braces removed by the pattern are put back so the captured text
						// parses as a single object.
						JSONObject obj = new JSONObject("{" + reconString + "}");
						JSONObject payware = new JSONObject();
						JSONArray cardTypeData = new JSONArray();
						if(obj.has("CBD"))
						{
							JSONArray tmp = obj.getJSONArray("CBD");
							for(int i = 0; i < tmp.length(); i++)
							{
								JSONObject part = (JSONObject) tmp.get(i);
								JSONObject tmpObj = new JSONObject();
								if(part.has("CB"))
								{
									String providerAndAID = (String) part.get("CB");
									// CB holds two parts separated by a colon: "X:Y" gives
									// cardProviderName "X" and cardAID "Y".
									String parts[] = providerAndAID.split(":");
									tmpObj.put("cardAID", parts[1]);
									tmpObj.put("cardProviderName", parts[0]);
								}
								if(part.has("DC"))
									tmpObj.put("numberOfDebit", (int) part.get("DC"));
								if(part.has("DA"))
									tmpObj.put("debitAmount", int2float((int) part.get("DA")));
								if(part.has("TA"))
									tmpObj.put("tip", int2float((int) part.get("TA")));
								if(part.has("DT"))
									tmpObj.put("debitTotal", int2float((int) part.get("DT")));
								if(part.has("CC"))
									tmpObj.put("numberOfCredit", (int) part.get("CC"));
								if(part.has("CT"))
									tmpObj.put("creditTotal", int2float((int) part.get("CT")));
								cardTypeData.put(tmpObj);
							}
						}
						// cardtypeData is always present, as an empty array when CBD is missing.
						// Each sum is added only if its short key exists.
						payware.put("cardtypeData", cardTypeData);
						if(obj.has("DCS"))
							payware.put("numberOfDebitSum", (int) obj.get("DCS"));
						if(obj.has("DAS"))
							payware.put("debitAmountSum", int2float((int) obj.get("DAS")));
						if(obj.has("TAS"))
							payware.put("tipSum", int2float((int) obj.get("TAS")));
						if(obj.has("DTS"))
							payware.put("debitSum", int2float((int) obj.get("DTS")));
						if(obj.has("CCS"))
							payware.put("numberOfCreditSum", (int) obj.get("CCS"));
						if(obj.has("CTS"))
							payware.put("creditAmountSum", int2float((int) obj.get("CTS")));
						return payware.toString();
					}
					catch(JSONException e)
					{
						// Malformed JSON is logged and gives null, the same result as when no
						// block is found.
						e.printStackTrace();
						return null;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Reads the integer as having two implied decimals by putting a point before its last two
	 * digits: 1234 gives 12.34, 42 gives 0.42, and 5 gives 0.05.
	 */
	private static Float int2float(int i)
	{
		String val = Integer.toString(Math.abs(i));
		if(val.length() == 0)
			val = "0.00";
		else if(val.length() == 1)
			val = "0.0" + val;
		else if(val.length() == 2)
			val = "0." + val;
		else
			val = val.substring(0, val.length() - 2) + "." + val.substring(val.length() - 2);
		return Float.valueOf(i < 0 ? "-" + val : val);
	}
}
