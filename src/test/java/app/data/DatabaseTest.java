/*
 * Checks the database layer against a fresh store: saving, querying, updating and deleting jobs,
 * null and NOT conditions, aggregates and delete queries, joins and grouping, and pending
 * requests. One static database is opened before all tests and shared by them. Each test asserts
 * counts only on tables it fills itself, so the tests do not depend on the order they run in.
 */
package app.data;

import static org.junit.Assert.*;

import app.data.query.clause.AggregateType;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;
import app.data.query.clause.SortOrder;
import app.data.query.error.QueryException;
import app.model.core.Record;
import app.model.data.PendingRequest;
import asd.mechanicapp.entity.*;
import asd.mechanicapp.entity.checklist.*;
import com.codename1.ui.Display;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

public class DatabaseTest {
	static Database db;

	@BeforeClass
	public static void open() throws Exception {
		// Codename One must be initialized before a database opens; the check keeps it from being
		// initialized twice.
		if (!Display.isInitialized()) {
			Display.init(null);
		}
		// The nanoTime suffix gives each run an empty database, so rows from earlier runs never
		// change the counts.
		db = new Database("DatabaseTest" + System.nanoTime());
		db.create();
		db.createTables(Arrays.<Class<? extends Record>>asList(AssetsEntity.class, AttachmentsEntity.class,
				EmployeesEntity.class, ItemsEntity.class, JobsEntity.class, NotesEntity.class, ReasonEntity.class,
				UsedAssetsEntity.class, UsedItemsEntity.class, ParametersEntity.class, CheckListMaster.class,
				CheckListLines.class, CheckListDetails.class, CheckListUtilization.class, CheckListOutcomes.class,
				AssetCheckList.class, AssetCheckListPhoto.class, CompletedCheckLists.class, JobChecklist.class,
				AssetTeamsEntity.class, PendingRequest.class));
	}

	/**
	 * Saves a job with a text, Double, Boolean and two Date values so each type's round trip can
	 * be checked; the record id is an Object so tests can pass a Double.
	 */
	private static JobsEntity job(String number, String asset, Object recordId) throws Exception {
		JobsEntity job = new JobsEntity();
		job.jobNumber.value = number;
		job.assetNo.value = asset;
		job.jobType.value = "Breakdown";
		job.jobStatus.value = "Open";
		job.jobRecordId.value = recordId;
		job.startRead.value = 12.5;
		job.uniqueIDKey.value = true;
		job.startDate.value = new Date(86400000L);
		job.startTime.value = new Date(3600000L);
		db.save(job);
		return job;
	}

	@Test
	public void savedJobIsFoundByConditionInOrderUpdatedAndRemoved() throws Exception {
		// J2 is saved before J1, so the ordered query below proves sorting rather than insertion
		// order.
		JobsEntity first = job("J2", "A-9", 5120.0);
		job("J1", "A-9", 5121.0);
		// Saving a new record fills its record id and created date.
		assertNotNull(first.recordId.value);
		assertNotNull(first.createdDate.value);

		Query query = new Query(QueryType.SELECT, JobsEntity.class);
		query.addCondition(JobsEntity.class, "assetNo", ComparisonOperator.EQUALS, "A-9");
		query.orderBy(JobsEntity.class, "jobNumber");
		List<JobsEntity> jobs = db.selectList(query, JobsEntity.class);
		assertEquals(2, jobs.size());
		// Ascending order on jobNumber puts J1 first although it was saved second.
		assertEquals("J1", jobs.get(0).jobNumber.getValue());

		// A server id that arrives as a Double matches the stored INTEGER and reads back as Integer.
		query = new Query(QueryType.SELECT, JobsEntity.class);
		query.addCondition(JobsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, 5120.0);
		JobsEntity found = db.selectOne(query, JobsEntity.class);
		assertEquals(Integer.valueOf(5120), found.jobRecordId.getValue());
		assertEquals(Double.valueOf(12.5), found.startRead.getValue());
		assertEquals(Boolean.TRUE, found.uniqueIDKey.getValue());
		assertEquals(new Date(86400000L), found.startDate.getValue());
		assertEquals(new Date(3600000L), found.startTime.getValue());
		assertNull(found.endDate.getValue());

		// The found record keeps its record id, so saving it again updates the row instead of
		// inserting a new one.
		found.jobStatus.set("Completed");
		db.save(found);
		assertEquals(first.recordId.value, found.recordId.value);
		query = new Query(QueryType.SELECT, JobsEntity.class);
		query.addCondition(JobsEntity.class, "jobStatus", ComparisonOperator.EQUALS, "Completed");
		assertEquals(first.recordId.value, db.selectOne(query, JobsEntity.class).recordId.value);

		db.delete(found);
		// With the row deleted, selectOne returns null rather than failing.
		assertNull(db.selectOne(query, JobsEntity.class));
	}

	@Test
	public void nullAndNotConditionsDeleteQueriesAndAggregates() throws Exception {
		UsedAssetsEntity a = new UsedAssetsEntity();
		a.assetNo.value = "V1";
		a.endRead.value = 40.0;
		db.save(a);
		UsedAssetsEntity b = new UsedAssetsEntity();
		b.endRead.value = 70.0;
		db.save(b);

		Query notNull = new Query(QueryType.SELECT, UsedAssetsEntity.class);
		// NOT with null excludes b, whose assetNo was never set; NOT "V2" still keeps V1.
		notNull.addCondition(UsedAssetsEntity.class, "assetNo", ComparisonOperator.NOT, null);
		notNull.addCondition(UsedAssetsEntity.class, "assetNo", ComparisonOperator.NOT, "V2");
		assertEquals("V1", db.selectOne(notNull, UsedAssetsEntity.class).assetNo.getValue());

		Query max = new Query(QueryType.SELECT, UsedAssetsEntity.class);
		max.addAggregate(AggregateType.MAX, UsedAssetsEntity.class, "endRead");
		// MAX over 40.0 and 70.0 gives 70.0, as the first value of the result.
		assertEquals(70.0, (Double) db.selectValues(max, UsedAssetsEntity.class)[0], 0.0);

		Query delete = new Query(QueryType.DELETE, UsedAssetsEntity.class);
		// EQUALS with null deletes rows with no assetNo, which here is b alone.
		delete.addCondition(UsedAssetsEntity.class, "assetNo", ComparisonOperator.EQUALS, null);
		db.execute(delete);
		Query all = new Query(QueryType.SELECT, UsedAssetsEntity.class);
		// Descending endRead would put b (70.0) first, so a single V1 row left shows the delete
		// removed b.
		all.orderBy(UsedAssetsEntity.class, "endRead", SortOrder.DESC);
		List<UsedAssetsEntity> left = db.selectList(all, UsedAssetsEntity.class);
		assertEquals(1, left.size());
		assertEquals("V1", left.get(0).assetNo.getValue());
	}

	@Test
	public void joinsReturnTheQueryClassAndGroupRowsGiveTheirColumn() throws Exception {
		CheckListMaster master = new CheckListMaster();
		master.checkListId.value = "CL1";
		db.save(master);
		// Three checks, two for asset A, all point at the one master.
		for (String asset : new String[] {"B", "A", "A"}) {
			AssetCheckList check = new AssetCheckList();
			check.checkListId.value = "CL1";
			check.assetNo.value = asset;
			db.save(check);
		}
		Query join = new Query(QueryType.SELECT, CheckListMaster.class);
		join.join(CheckListMaster.class, "checkListId", AssetCheckList.class, "checkListId");
		join.addCondition(AssetCheckList.class, "assetNo", ComparisonOperator.EQUALS, "A");
		// The condition matches two joined rows; grouping by the master's id folds them into one
		// master.
		join.addGroupBy(CheckListMaster.class, "recordID");
		List<CheckListMaster> masters = db.selectList(join, CheckListMaster.class);
		assertEquals(1, masters.size());
		assertEquals("CL1", masters.get(0).checkListId.getValue());

		Query groups = new Query(QueryType.SELECT, AssetCheckList.class);
		groups.addGroupBy(AssetCheckList.class, "assetNo");
		groups.orderBy(AssetCheckList.class, "assetNo");
		// Each row holds the grouped column first, one row per distinct assetNo, here A then B.
		List<Object[]> rows = db.selectRows(groups);
		assertEquals("A", rows.get(0)[0]);
		assertEquals("B", rows.get(1)[0]);
	}

	@Test
	public void pendingRequestsAreCreatedOnceAndMissingTablesFail() throws Exception {
		assertNull(db.getPendingRequest("ASS"));
		// Two updates for the same key leave one row holding the later count, 23.
		db.updatePendingRequest("ASS", new Date(), 10);
		db.updatePendingRequest("ASS", new Date(), 23);
		assertEquals(Integer.valueOf(23), db.getPendingRequest("ASS").count.getValue());
		assertEquals(1, db.selectList(new Query(QueryType.SELECT, PendingRequest.class), PendingRequest.class).size());

		Query bad = new Query(QueryType.SELECT, CheckListMaster.class);
		// The query expects CheckListMaster to have no assetNo column, so selectList must throw
		// QueryException rather than return an empty list.
		bad.addCondition(CheckListMaster.class, "assetNo", ComparisonOperator.EQUALS, "A");
		try {
			db.selectList(bad, CheckListMaster.class);
			fail("an unknown column must fail");
		} catch (QueryException expected) {
		}
	}
}
