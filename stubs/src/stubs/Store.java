/*
 * Part of the web-service stand-in (see WebService): its state, kept in memory as named tables of
 * records (field name to text value), seeded from a data file whose lines are
 * `table<TAB>field=value<TAB>field=value...` ('#' starts a comment line).
 */
package stubs;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

	private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
	private final Map<String, Long> sequences = new HashMap<>();

	public synchronized void load(Path seed) throws IOException {
		tables.clear();
		sequences.clear();
		for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\t");
			Map<String, String> record = new LinkedHashMap<>();
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				record.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
			}
			table(parts[0]).add(record);
		}
	}

	public synchronized List<Map<String, String>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** The first record of the table whose field has the value, or null. */
	public synchronized Map<String, String> find(String table, String field, String value) {
		for (Map<String, String> record : table(table)) {
			if (value != null && value.equals(record.get(field))) {
				return record;
			}
		}
		return null;
	}

	/** Every record of the table whose field has the value. */
	public synchronized List<Map<String, String>> where(String table, String field, String value) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> record : table(table)) {
			if (value != null && value.equals(record.get(field))) {
				found.add(record);
			}
		}
		return found;
	}

	public synchronized Map<String, String> add(String table, Object... fieldsAndValues) {
		Map<String, String> record = new LinkedHashMap<>();
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			record.put(String.valueOf(fieldsAndValues[i]), String.valueOf(fieldsAndValues[i + 1]));
		}
		table(table).add(record);
		return record;
	}

	/** The next number of a sequence: 1 more than the largest value of the field in the table. */
	public synchronized long nextId(String table, String field) {
		long next = sequences.getOrDefault(table + "." + field, 0L);
		for (Map<String, String> record : table(table)) {
			try {
				next = Math.max(next, Long.parseLong(record.get(field)));
			} catch (RuntimeException e) {
				// not a number: it takes no part in the sequence
			}
		}
		sequences.put(table + "." + field, next + 1);
		return next + 1;
	}

	public static BigDecimal money(String value) {
		try {
			return new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static String text(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	public static final String DATE_TIME = "dd-MM-yyyy HH:mm:ss";

	public static String now() {
		return new SimpleDateFormat(DATE_TIME).format(new Date());
	}

	/**
	 * A day given as dd-MM-yyyy or d-M-yyyy (the app sends both), or as the date part of a
	 * DATE_TIME stamp; null when it isn't one.
	 */
	public static Date day(String value) {
		if (value == null) {
			return null;
		}
		String date = value.trim().split(" ")[0];
		SimpleDateFormat format = new SimpleDateFormat("d-M-yyyy");
		format.setLenient(false);
		try {
			return format.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Whether a DATE_TIME stamp falls on or between two days (either bound may be missing). */
	public static boolean between(String stamp, String from, String to) {
		Date day = day(stamp);
		Date start = day(from);
		Date end = day(to);
		return day != null && (start == null || !day.before(start)) && (end == null || !day.after(end));
	}
}
