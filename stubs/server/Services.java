/* Stand-in for the app's server: the answer to each request the app sends (see StandInServer). */
package server;

import com.codename1.io.JSONParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Services {
	@SuppressWarnings("unchecked")
	static Map<String, Object> answer(StandInServer s, String service, Map<String, Object> p) {
		List<Object> rows = new ArrayList<>();
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("status", 1);
		answer.put("data", rows);
		switch (service) {
		case "APP_LOGIN":
			for (Map<String, Object> user : s.data.get("users")) {
				if (user.get("userName").equals(p.get("userName")) && user.get("password").equals(p.get("password"))) {
					Map<String, Object> row = new LinkedHashMap<>(user);
					row.remove("password");
					row.put("token", "T" + (s.nextId++));
					rows.add(row);
				}
			}
			if (rows.isEmpty()) {
				answer.put("status", 0);
				answer.put("message", "The user name or password is incorrect.");
			}
			break;
		case "APP_LOGOUT":
		case "registerDevice":
		case "jobUploaded":
		case "checkListUploaded":
			record(s, service, p);
			break;
		case "APP_PARAMETERS":
			rows.addAll(s.data.get("parameters"));
			break;
		case "initMechanicData":
			rows.add(request("ASS", s.data.get("assets").size()));
			rows.add(request("EMP", s.data.get("employees").size()));
			rows.add(request("ITM", s.data.get("items").size()));
			rows.add(request("REA", s.data.get("reasons").size()));
			break;
		case "getMechanicData":
			rows.add(mechanicData(s, p));
			break;
		case "refreshMechanicData":
			rows.add(refresh(s, p));
			break;
		case "setMechanicData":
			record(s, service, p);
			rows.addAll(setMechanicData(s, parse((String) p.get("payload"))));
			break;
		case "uploadCheckList": {
			record(s, service, p);
			Map<String, Object> payload = parse((String) p.get("payload"));
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("status", String.valueOf(s.nextId++));
			if (payload.containsKey("photo")) {
				row.put("photo", s.nextId++);
			}
			for (Map<String, Object> check : (List<Map<String, Object>>) payload.get("checks")) {
				if ("true".equals(String.valueOf(check.get("createAttachment")))) {
					row.put((String) check.get("checkId"), s.nextId++);
				}
			}
			rows.add(row);
			break;
		}
		case "getRequiredCheckLists":
			for (Map<String, Object> req : s.data.get("requiredChecklists")) {
				if (req.get("employeeNumber").equals(p.get("employeeNumber"))) {
					rows.add(row("asset", req.get("asset"), "checkList", req.get("checkList")));
				}
			}
			if (rows.isEmpty()) {
				rows.add(row("status", "No required checklists"));
			}
			break;
		case "scanPickingList": {
			Map<String, Object> list = find(s.data.get("pickingLists"), "pickingList", p.get("pickingList"));
			if (list == null || !"Open".equals(list.get("status"))) {
				rows.add(row("status", "No open picking list"));
			} else {
				rows.addAll((List<Object>) list.get("lines"));
			}
			break;
		}
		case "resolveItem": {
			Map<String, Object> item = find(s.data.get("items"), "barcode", p.get("item"));
			item = item != null ? item : find(s.data.get("items"), "id", p.get("item"));
			rows.add(item == null ? row("status", "Invalid barcode") : row("item", item.get("id")));
			break;
		}
		case "scanItem": {
			record(s, service, p);
			Map<String, Object> list = find(s.data.get("pickingLists"), "pickingList", p.get("pickingList"));
			Map<String, Object> line = list == null ? null : find((List<Map<String, Object>>) list.get("lines"), "itemId", p.get("item"));
			if (line == null) {
				rows.add(row("status", "Picking List Line Not Found"));
			} else {
				line.put("issueQty", number(line.get("issueQty")) + number(p.get("quantity")));
				rows.add(row("status", "Picked"));
			}
			break;
		}
		default:
			answer.put("status", 0);
			answer.put("message", "Unknown request " + service);
		}
		return answer;
	}

	private static void record(StandInServer s, String service, Map<String, Object> p) {
		Map<String, Object> upload = new LinkedHashMap<>(p);
		upload.put("service", service);
		s.store(upload);
	}

	private static Map<String, Object> row(Object... keyValues) {
		Map<String, Object> row = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			row.put((String) keyValues[i], keyValues[i + 1]);
		}
		return row;
	}

	private static Map<String, Object> request(String type, int requested) {
		return row("requestType", type, "requested", requested);
	}

	static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
		for (Map<String, Object> m : list) {
			if (m.get(key) != null && String.valueOf(m.get(key)).equals(String.valueOf(value))) {
				return m;
			}
		}
		return null;
	}

	static double number(Object value) {
		return value == null || String.valueOf(value).isEmpty() ? 0 : Double.parseDouble(String.valueOf(value));
	}

	private static Map<String, Object> parse(String json) {
		try {
			return new JSONParser().parseJSON(new StringReader(json));
		} catch (IOException e) {
			throw new IllegalArgumentException("Bad payload: " + e.getMessage());
		}
	}

	/** The rows of a list from the given count on, one page at a time. */
	private static List<Map<String, Object>> page(List<Map<String, Object>> list, Object count) {
		int from = Math.min(list.size(), (int) number(count));
		return list.subList(from, Math.min(list.size(), from + StandInServer.PAGE));
	}

	private static Map<String, Object> mechanicData(StandInServer s, Map<String, Object> p) {
		List<Map<String, Object>> jobs = new ArrayList<>();
		for (Map<String, Object> job : s.data.get("jobs")) {
			if (String.valueOf(job.get("employeeId")).equals(String.valueOf(p.get("employeeId"))) && "Open".equals(job.get("status"))) {
				jobs.add(job);
			}
		}
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("paramList", Collections.singletonList(s.mechanicParams));
		result.put("jobs", jobs);
		result.put("assets", page(s.data.get("assets"), p.get("assetCount")));
		result.put("employees", page(s.data.get("employees"), p.get("employeeCount")));
		result.put("items", page(s.data.get("items"), p.get("itemCount")));
		result.put("reasons", page(s.data.get("reasons"), p.get("reasonCount")));
		result.put("checkLists", s.data.get("checklists"));
		result.put("assetTeams", s.data.get("assetTeams"));
		return result;
	}

	private static Map<String, Object> refresh(StandInServer s, Map<String, Object> p) {
		List<Object> itemsToRemove = new ArrayList<>();
		for (Map<String, Object> item : s.data.get("items")) {
			if ("true".equals(item.get("removed"))) {
				itemsToRemove.add(row("id", item.get("id")));
			}
		}
		List<Object> assetsToUpdate = new ArrayList<>();
		List<Object> assetsToRemove = new ArrayList<>();
		String since = String.valueOf(p.get("assetsList"));
		for (Map<String, Object> asset : s.data.get("assets")) {
			if ("true".equals(asset.get("removed"))) {
				assetsToRemove.add(row("asset", asset.get("asset")));
			} else if (changedSince(asset, since)) {
				assetsToUpdate.add(row("assetNo", asset.get("asset"), "startRead", asset.get("startRead"), "hasMeter", asset.get("hasMeter"),
						"manualAttached", asset.get("manualAttached"), "wc", asset.get("wc"), "loc", asset.get("loc"), "dep", asset.get("dep")));
			}
		}
		List<Object> jobsStatus = new ArrayList<>();
		for (String number : String.valueOf(p.get("jobsList")).split(";")) {
			Map<String, Object> job = find(s.data.get("jobs"), "num", number);
			if (job != null) {
				jobsStatus.add(row("jobNumber", number, "status", "Open".equals(job.get("status")) ? "Active" : "NotActive"));
			}
		}
		// All rows of each team with a changed row: the app takes a team named as its full list.
		List<Object> teamsToUpdate = new ArrayList<>();
		for (Map<String, Object> team : s.data.get("assetTeams")) {
			if (s.data.get("assetTeams").stream().anyMatch(t -> team.get("teamId").equals(t.get("teamId")) && changedSince(t, since))) {
				teamsToUpdate.add(row("teamId", team.get("teamId"), "description", team.get("desc"), "assetNumber", team.get("asset")));
			}
		}
		return row("itemsToRemove", itemsToRemove, "assetsToUpdate", assetsToUpdate, "assetsToRemove", assetsToRemove,
				"jobsStatus", jobsStatus, "assetsTeamsToUpdate", teamsToUpdate);
	}

	/** Whether a row changed since the app's last sync; none did before its first. */
	private static boolean changedSince(Map<String, Object> row, String since) {
		return row.get("updated") != null && !"NEW_LOG".equals(since) && String.valueOf(row.get("updated")).compareTo(since) >= 0;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> setMechanicData(StandInServer s, Map<String, Object> payload) {
		Map<String, Object> job = (Map<String, Object>) payload.get("job");
		List<Object> rows = new ArrayList<>();
		if (number(job.get("jobRecordId")) == 0) {
			int id = s.nextId++;
			String number = "Breakdown".equals(job.get("jobType")) ? "BD" + id : "PV" + id;
			s.data.get("jobs").add(row("id", (double) id, "num", number, "desc", job.get("jobDescription"), "asset", job.get("assetNo"),
					"subType", job.get("jobType"), "status", "Open", "uniqueIDKey", job.get("uniqueIDKey")));
			rows.add(row("emcRecordId", String.valueOf(id), "jobNumber", number));
			return rows;
		}
		Map<String, Object> stored = find(s.data.get("jobs"), "id", number(job.get("jobRecordId")));
		if (stored != null && "Completed".equals(job.get("jobStatus"))) {
			stored.put("status", "Completed");
		}
		double completedId = s.nextId++;
		List<Map<String, Object>> attachments = (List<Map<String, Object>>) payload.get("attachments");
		if (attachments != null) {
			for (Map<String, Object> a : attachments) {
				String path = (String) a.get("attachmentFilePath");
				if (path != null && !path.isEmpty()) {
					rows.add(row("filePath", path, "module", "Job Processing", "fileName", path.substring(path.lastIndexOf('/') + 1), "recordID", completedId));
				}
			}
		}
		if (rows.isEmpty()) {
			rows.add(row("recordID", completedId));
		}
		return rows;
	}

	/** The server's job with the given number, or null. */
	public static Map<String, Object> find(StandInServer s, String jobNumber) {
		return find(s.data.get("jobs"), "num", jobNumber);
	}
}
