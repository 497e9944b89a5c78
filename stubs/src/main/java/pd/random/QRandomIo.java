// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.random;

import java.io.StringReader;

import javax.json.Json;
import javax.json.JsonException;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonReader;

/** Quantum random numbers from the qrandom.io integer service (a JSON object with a "number" field). */
public class QRandomIo extends WebRandom {
	public QRandomIo(int min, int max) {
		super(min, max);
	}

	protected String getRequestUrl(int count) {
		return "https://qrandom.io/api/random/int?min=" + min + "&max=" + max;
	}

	protected int[] parse(String reply) throws ServerConnectionException {
		try {
			JsonReader reader = Json.createReader(new StringReader(reply));
			JsonObject obj = reader.readObject();
			reader.close();
			JsonNumber n = obj.getJsonNumber("number");
			if (n == null) {
				throw new ServerConnectionException("Bad reply: " + reply);
			}
			return new int[] { n.intValueExact() };
		} catch (JsonException e) {
			throw new ServerConnectionException("Bad reply: " + reply, e);
		} catch (ClassCastException e) {
			throw new ServerConnectionException("Bad reply: " + reply, e);
		} catch (ArithmeticException e) {
			throw new ServerConnectionException("Bad reply: " + reply, e);
		}
	}
}
