/*
 * Runs the picking-list screens against the server's first picking list, as one screen flow in
 * name order. a1 opens PL1, a2 and a3 pick from it, a4 tries codes and a line the list lacks, and
 * a5 backs out to home. a2 checks that the picked quantity reached the server's data, and a4
 * changes that data to make a line unknown.
 */
package asd.mechanicapp;

import static asd.mechanicapp.AppTestSupport.*;
import static org.junit.Assert.*;

import asd.mechanicapp.screens.HomeScreen;
import asd.mechanicapp.screens.PickingListScanScreen;
import server.StandInServer;

import java.util.List;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The picking list from the home screen against the stand-in server, logged in as mike.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PickingListTest {
	static StandInServer server;

	@BeforeClass
	public static void login() throws Exception {
		server = loginAs("mike", "spanner");
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> serverLine(String itemId) {
		Map<String, Object> list = server.data().get("pickingLists").get(0);
		return server.find((List<Map<String, Object>>) list.get("lines"), "itemId", itemId);
	}

	@Test
	public void a1_aListIsOpenedByItsNumberAndAnUnknownNumberIsRefused() {
		assertTrue(current() instanceof HomeScreen);
		press("Picking");
		assertTrue(waitFor(() -> current() instanceof PickingListScanScreen, 15000));
		press("Scan Picking List");
		// PL9 is refused, and PL1 then shows its line for FLT-01 with none of the four picked.
		answerInput("PL9", "OK");
		answer("Failed to find the open picking list for PL9", "OK");
		press("Scan Picking List");
		answerInput("PL1", "OK");
		assertTrue(waitFor(() -> text(current()).contains("FLT-01") && text(current()).contains("0.00/4.00"), 15000));
	}

	@Test
	public void a2_aTappedLineTakesThePickedQuantity() {
		press("I1");
		answerInput("3", "OK");
		assertTrue(waitFor(() -> text(current()).contains("3.00/4.00"), 15000));
		// The picked 3 is stored on the server line as issueQty.
		assertEquals(3.0, (Double) serverLine("I1").get("issueQty"), 0.0);
	}

	@Test
	public void a3_aScannedItemIsResolvedToItsLine() {
		press("Scan Items");
		answerInput("5012345000028", "OK");
		answerInput("1", "OK");
		assertTrue(waitFor(() -> text(current()).contains("2.00/2.00"), 15000));
	}

	@Test
	public void a4_unknownItemsAndLinesAreRefused() {
		press("Scan Items");
		answerInput("000", "OK");
		answer("Invalid barcode scanned.", "OK");
		press("Scan Items");
		answerInput("5012345000035", "OK");
		answer("Invalid barcode scanned.", "OK");
		// Renaming the server line leaves I1 on screen but not on the list, so picking it is
		// refused.
		serverLine("I1").put("itemId", "I9");
		press("I1");
		answerInput("1", "OK");
		answer("The item was not found on the picking list.", "OK");
	}

	@Test
	public void a5_backReturnsToTheNumberThenHome() {
		press("Back");
		// The first Back leaves the list for the number entry, where Scan Items no longer shows.
		assertTrue(waitFor(() -> current() instanceof PickingListScanScreen && !text(current()).contains("Scan Items"), 15000));
		press("Back");
		assertTrue(waitFor(() -> current() instanceof HomeScreen, 15000));
	}
}
