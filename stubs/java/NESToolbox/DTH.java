// Stand-in for the NES toolbox's date helper (DTH).
package NESToolbox;

import com.progamma.IDVariant;
import com.progamma.IMDBObj;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

public final class DTH {
	private DTH() {
	}

	// whether date is less than n units old; units: "s" seconds, "n" minutes, "h" hours, "d" days
	public static boolean isYoungerThan(IDVariant date, IDVariant unit, IDVariant n, MyWebEntryPoint MainFrm, IMDBObj IMDB) {
		LocalDateTime d = date.dateValue();
		if (d == null)
			return false;
		ChronoUnit u = switch (unit.stringValue()) {
			case "s" -> ChronoUnit.SECONDS;
			case "h" -> ChronoUnit.HOURS;
			case "d" -> ChronoUnit.DAYS;
			default -> ChronoUnit.MINUTES;
		};
		return d.isAfter(LocalDateTime.now().minus(n.intValue(), u));
	}
}
