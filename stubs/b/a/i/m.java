/* Stand-in: Codename One's JSONParser (com.codename1.io.JSONParser) under its compiled name. */
package b.a.i;

import com.codename1.io.JSONParser;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;

public class m extends JSONParser {
	/** parseJSON */
	public Map<String, Object> t(Reader reader) throws IOException {
		return parseJSON(reader);
	}

	/** mapToJson */
	public static String q(Map<String, ?> map) {
		return mapToJson(map);
	}
}
