/*
 * Runs the host-object classes against one connection opened before all tests: fetching and saving
 * sources, listing objects and tables, and building authorization documents. Each test checks both
 * the value returned and the flags or messages left in public fields such as getCodeOK,
 * returnMessage and objectNames.
 */
package com.lanledor.profile.ide.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanledor.profile.ide.TestUtil;

/**
 * The rules the host actions rest on: reply parsing, chunked transfer, look-ups and the
 * authorization document.
 */
public class HostRulesTest {

	/**
	 * Shared by every test and set once in connect, so the tests do not open connections of their
	 * own.
	 */
	private static Connection cn;

	@BeforeAll
	public static void connect() {
		cn = TestUtil.connect();
	}

	/**
	 * DQObjectGet takes its type and name through public fields, not a constructor.
	 */
	private static DQObjectGet get(String type, String name) {
		DQObjectGet get = new DQObjectGet();
		get.dqObjectType = type;
		get.dqObjectName = name;
		return get;
	}

	@Test
	public void getRepliesAnUnknownNameAsTheHostsMessage() {
		// An unknown name does not throw: getCode returns the host's text and getCodeOK turns
		// false, and an empty name returns "Data required".
		DQObjectGet unknown = get("Procedure", "NOSUCH");
		assertEquals("Procedure NOSUCH not found", unknown.getCode(cn));
		assertFalse(unknown.getCodeOK);
		DQObjectGet empty = get("Procedure", "");
		assertEquals("Data required", empty.getCode(cn));
	}

	@Test
	public void longSourcesTravelInChunksBothWays() throws Exception {
		// The first line is the definition line with description and name between pipes, and sixty
		// body lines carrying quotes, <, & and > make a long source whose text must return
		// unchanged.
		StringBuilder text = new StringBuilder("//DO NOT MODIFY  Long one|ZLONG|\nZLONG\n");
		for (int i = 0; i < 60; i++)
			text.append("\tset line").append(i).append(" = \"<&>").append(i).append("\"\n");
		File file = new File(Files.createTempDirectory("send").toFile(), "ZLONG.PROC");
		Files.writeString(file.toPath(), text);
		DQObjectSave save = new DQObjectSave();
		// The upload and saveObj run in that order, and returnMessage becomes the failure text if
		// either step fails.
		assertTrue(save.uploadFile(cn, file.getPath()), save.returnMessage);
		assertTrue(save.saveObj(cn), save.returnMessage);
		DQObjectGet back = get("Procedure", "ZLONG");
		// The fetched text must equal what was sent, and the fetch also sets fileName from name
		// and type, giving ZLONG.PROC.
		assertEquals(text.toString(), back.getCode(cn));
		assertEquals("ZLONG.PROC", back.fileName);

		DQObjectSave wrongType = new DQObjectSave();
		File other = new File(file.getParentFile(), "notes.txt");
		Files.writeString(other.toPath(), "x");
		// A .txt file is refused, and the message starts with its file name.
		assertFalse(wrongType.uploadFile(cn, other.getPath()));
		assertTrue(wrongType.returnMessage.startsWith("notes.txt is not a DATA-QWIK object"), wrongType.returnMessage);
	}

	@Test
	public void lookupsOfTableTypesNeedTheirTable() {
		DQObjectList list = new DQObjectList();
		// A Trigger lookup with an empty table returns false and sets "Table required", while DEP
		// lists two triggers and fills environmentName from the host.
		assertFalse(list.getList(cn, "", "Trigger", ""));
		assertEquals("Table required", list.returnMessage);
		assertTrue(list.getList(cn, "DEP", "Trigger", "DEP"));
		assertEquals(2, list.objectNames.size());
		assertEquals("Stand-in Profile host", list.environmentName);
		// getTable must match the whole name: DEP is found and its prefix DE is not.
		assertTrue(list.getTable(cn, "DEP", "Table", ""));
		assertFalse(list.getTable(cn, "DE", "Table", ""));
	}

	@Test
	public void authorizationDocumentsListClassesAndRights() {
		// Items are checked in order, with ADMIN before TELLER and DEPCLOSE before DEPOPEN; each
		// function carries its DESC field, and a class with no rights text is an empty named item.
		String functions = new DQAuthorizationGet().getCode(cn, "FUNC_AUTH");
		assertTrue(functions.contains("<item>ADMIN</item>"), functions);
		assertTrue(functions.indexOf("<item>ADMIN</item>") < functions.indexOf("<item>TELLER</item>"));
		assertTrue(functions.indexOf(">DEPCLOSE<") < functions.indexOf(">DEPOPEN<"), functions);
		assertTrue(functions.contains("<field name=\"DESC\">Open deposit account</field>"), functions);
		assertTrue(functions.contains("<item name=\"TELLER\"/>"), functions);

		String mrpc = new DQAuthorizationGet().getCode(cn, "MRPC_AUTH");
		// 9 must come before 121, which is numeric order, because as text "121" would sort first;
		// rights appear as letters inside each class item.
		assertTrue(mrpc.indexOf(">9<") < mrpc.indexOf(">121<"), mrpc);
		assertTrue(mrpc.contains("<item name=\"MGR\">BNR</item>"), mrpc);
		assertTrue(mrpc.contains("<item name=\"TELLER\">R</item>"), mrpc);

		String tables = new DQAuthorizationGet().getCode(cn, "USER_TBL");
		assertTrue(tables.contains("<field name=\"TBL\">COLOR</field>"), tables);
		assertTrue(tables.contains("<item name=\"ADMIN\">RWD</item>"), tables);

		// a name of no authorization type has no queries: no document, which the wizard reports
		assertEquals("", new DQAuthorizationGet().getCode(cn, "NOPE"));
	}
}
