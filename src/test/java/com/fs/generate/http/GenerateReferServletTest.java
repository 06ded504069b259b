/*
 * Tests a servlet by calling doPost with a mocked request and capturing what it writes. The tests
 * check sequence, customer, reference and check-digit answers, and the JSONP and XML wrappers.
 */
package com.fs.generate.http;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.mockito.InOrder;

public class GenerateReferServletTest {
	private HttpServletResponse response;

	/**
	 * Expects its arguments as name and value pairs, and keeps the response mock so later order
	 * checks can use it.
	 */
	private String get(String... params) throws Exception {
		HttpServletRequest request = mock(HttpServletRequest.class);
		for (int i=0; i<params.length; i+=2) when(request.getParameter(params[i])).thenReturn(params[i+1]);
		response = mock(HttpServletResponse.class);
		StringWriter body = new StringWriter();
		when(response.getWriter()).thenReturn(new PrintWriter(body, true));
		new GenerateReferServlet().doPost(request, response);
		return body.toString().trim();
	}

	private String seq(String tabname, String date) throws Exception {
		return get("type","SEQNO","picture","'INV'yyMM-####","tabname",tabname,"date",date);
	}

	private static String json(String referenceno) {
		return "{ \"object\": {\"referenceno\":\"" + referenceno + "\"} }";
	}

	@Test
	public void seqNoCountsPerTabnameAndPeriod() throws Exception {
		// Counts carry over between calls: the December 1 call shares the INV2612 counter and gets
		// 0002, while a new month or tabname starts again at 0001.
		assertEquals(json("INV2612-0001"), seq("invoice","2026-12-17"));
		assertEquals(json("INV2612-0002"), seq("invoice","2026-12-01"));
		assertEquals(json("INV2701-0001"), seq("invoice","2027-01-02"));
		assertEquals(json("INV2612-0001"), seq("order","2026-12-17"));
		// A date not in yyyy-MM-dd form is expected to yield no-reference.
		assertEquals(json("no-reference"), seq("invoice","17/12/2026"));
	}

	@Test
	public void customerNoAndRefNoAreForToday() throws Exception {
		String year = "" + java.time.Year.now();
		assertEquals(json("C" + year + "-01"), get("type","CUST","picture","'C'yyyy-##"));
		assertEquals(json("R" + year + "001"), get("type","REFER","picture","'R'yyyy###","reftype","receipt"));
		// The content type must be set before the writer is fetched.
		InOrder order = inOrder(response);
		order.verify(response).setContentType("application/json; charset=UTF-8");
		order.verify(response).getWriter();
	}

	@Test
	public void customerFixNoAppendsOrChecksDigit() throws Exception {
		// 7992739871 gets check digit 3, so ending in 0 fails the check, and a non-digit yields
		// no-reference.
		assertEquals(json("79927398713"), get("type","CUSTFIX","fixcustno","7992739871"));
		assertEquals(json("true"), get("type","CUSTFIX","fixcustno","79927398713","validonly","true"));
		assertEquals(json("false"), get("type","CUSTFIX","fixcustno","79927398710","validonly","true"));
		assertEquals(json("no-reference"), get("type","CUSTFIX","fixcustno","12a4"));
	}

	@Test
	public void jsonpAndXmlAnswerNoReference() throws Exception {
		// The expected callback keeps only its letters and digits, and an unknown type answers
		// no-reference.
		assertEquals("cb1x(" + json("no-reference") + ");", get("datatype","JSONP","callback","cb(1);x","type","OTHER"));
		assertTrue(get("datatype","xml","type","CUST","picture","yyyy").contains("<referenceno>no-reference</referenceno>"));
	}
}
