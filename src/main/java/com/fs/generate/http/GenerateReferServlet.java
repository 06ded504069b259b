/*
 * Serves generated reference numbers over HTTP. GET and POST both go through doGet, which gets the
 * value from getReferenceNumber and writes it as JSONP, XML or JSON, depending on the datatype
 * parameter. getReferenceNumber uses the type parameter to pick a GenerateRefer method and passes
 * it the request parameters that method takes. Every format wraps the value in an object under a
 * referenceno field.
 */
package com.fs.generate.http;

import com.fs.generate.GenerateRefer;
import com.fs.interfaces.VersionInterface;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet("/GenerateRefer")
public class GenerateReferServlet extends HttpServlet implements VersionInterface {
	public String version = "$Revision: 1.0 $";

	public String fetchVersion(){
		return version;
	}
	
	public void doGet(HttpServletRequest request,HttpServletResponse response) throws IOException,ServletException {
		String datatype = request.getParameter("datatype");
		String referenceno = getReferenceNumber(request);
		request.getContentType();

		// The datatype match ignores case. A missing or unrecognised datatype falls through to the
		// plain JSON branch.
		if ("jsonp".equalsIgnoreCase(datatype)) {
			response.setContentType("application/x-javascript; charset=utf-8");
			PrintWriter out = response.getWriter();
			String funcname = request.getParameter("callback");
			// keep only characters valid in a JavaScript function reference
			if (funcname != null) {
				// Strips every character other than word characters, dollar signs and dots, so a
				// callback of cb(alert) becomes cbalert.
				funcname = funcname.replaceAll("[^\\w$.]", "");
			}
			out.println(funcname+"({ \"object\": {\"referenceno\":\"" + referenceno + "\"} });");				
		
		} else if ("xml".equalsIgnoreCase(datatype)) {
			// The tis-620 charset is set on both the response header and the XML declaration so
			// the two agree.
			response.setContentType("text/xml; charset=tis-620");
			PrintWriter out = response.getWriter();
			out.println("<?xml version=\"1.0\" encoding=\"tis-620\" ?>");
			out.println("<object>");
			out.println("<referenceno>" + referenceno + "</referenceno>");
			out.println("</object>");
				
		} else {
			response.setContentType("application/json; charset=UTF-8");
			PrintWriter out = response.getWriter();
			out.println("{ \"object\": {\"referenceno\":\"" + referenceno + "\"} }");
		}

	}
	
	public void doPost(HttpServletRequest request,HttpServletResponse response) throws IOException,ServletException {
		doGet(request,response);
	}
	
	public String getReferenceNumber(HttpServletRequest request){
		// Stays as the returned value when type is absent or matches none of the four names.
		String referenceno = "no-reference";
		String gentype = request.getParameter("type");
		if (gentype!=null){
			GenerateRefer objGen = GenerateRefer.getInstance();
			try {				
				if ("SEQNO".equalsIgnoreCase(gentype)) {
					String picture = request.getParameter("picture");
					String tabname = request.getParameter("tabname");
					String date	   = request.getParameter("date");
					referenceno    = objGen.generateSeqNo(picture, tabname, date);
					
				} else if ("CUST".equalsIgnoreCase(gentype)) {
					String picture 	= request.getParameter("picture");
					referenceno 	= objGen.generateCustomerNo(picture);

				} else if ("CUSTFIX".equalsIgnoreCase(gentype)) {
					String fixcustno= request.getParameter("fixcustno");
					String validonly= request.getParameter("validonly");
					System.out.println(" validonly="+validonly);
					// When validonly is true, the fixed customer number is only checked, not
					// generated. Either result is turned into text with String.valueOf.
					if ("true".equalsIgnoreCase(validonly)) referenceno = String.valueOf(objGen.checkCustomerFixNo(fixcustno));
					else referenceno = String.valueOf(objGen.generateCustomerFixNo(fixcustno));

				} else if ("REFER".equalsIgnoreCase(gentype)) {
					String picture  = request.getParameter("picture");
					String reftype  = request.getParameter("reftype");
					String refdate  = request.getParameter("refdate");
					referenceno     = objGen.generateRefNo(picture,reftype,refdate);
				}

			} catch	(Throwable thw){
				thw.printStackTrace();
			}	
		}
		return	referenceno;
	}
}
