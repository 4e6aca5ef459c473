/*
 * Serves a file download either by checking the file out locally or by redirecting the request to
 * the servlet at the file's FCS location. For a new request, execute resolves the document details
 * and compares the FCS host with the session server's host. It then fetches a checkout ticket and
 * either streams the checked-out file from the temp directory or returns a DMSProperty redirect.
 * That redirect carries the server URL and ticket joined by the delimiter. A redirected request
 * arrives with that joined string, splits it back apart and checks out locally. Checked-out files
 * are opened only inside the temp directory.
 */
package com.ds.enovia.vif.services.handlers;

import com.cimmetry.vuelink.propsaction.DMSProperty;
import com.cimmetry.vuelink.util.DMSUtil;
import com.ds.enovia.cif.error.ENOCIFException;
import com.ds.enovia.cif.intrf.ENOCIFBOFileFactory;
import com.ds.enovia.cif.intrf.ENOCIFOID;
import com.ds.enovia.cif.intrf.IENOCIFBOFile;
import com.ds.enovia.cif.intrf.IENOCIFContext;
import com.ds.enovia.cif.intrf.IENOCIFLogger;
import com.ds.enovia.cif.intrf.IENOCIFSessionData;
import com.ds.enovia.vif.services.ENOVIFContext;
import com.ds.enovia.vif.services.ENOVIFServiceDocAttrs;
import com.ds.enovia.vif.services.ENOVIFServiceRequest;
import com.ds.enovia.vif.services.ENOVIFServiceResponse;
import com.ds.enovia.vif.util.ENOVIFUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class ENOVIFDownloadServiceHandler extends ENOVIFServiceHandler {
	private IENOCIFContext _context = null;
	private ENOVIFServiceRequest request = null;
	/**
	 * Joins the three parts of the redirect payload; the same string builds the payload in execute
	 * and splits it again when the redirected request comes back.
	 */
	private static final String ticketDelimiter = "~C3DTCKTDELM~";
	private Pattern ticketDelimiterPattern = null;
	private IENOCIFLogger logger = null;

	public ENOVIFDownloadServiceHandler(ENOVIFServiceRequest request) throws ENOCIFException {
		_context = getServiceContext(request);
		this.request = request;
		// Compiled case-insensitively, so the split still matches if the delimiter's letter case
		// changes in transit.
		ticketDelimiterPattern = Pattern.compile(ticketDelimiter, Pattern.CASE_INSENSITIVE);
		logger = _context.getLogger();
	}

	public ENOVIFServiceResponse execute() throws ENOCIFException {
		ENOVIFServiceResponse response = new ENOVIFServiceResponse();
		IENOCIFSessionData sessionData = request.getSessionData();
		List ticketInfo = new ArrayList();
		logger.logDebug("[ENOVIFDownloadServiceHandler:execute] Entering");
		ENOVIFServiceDocAttrs docAttributes = request.getDocAttributes();
		// check if this download request redirected from other vueservlet
		IENOCIFBOFile download = ENOCIFBOFileFactory.getInstance();

		String server = sessionData.getEFCS_URL();
		String tempDir = sessionData.getTEMP_DIRECTORY_NAME();
		logger.logDebug("[ENOVIFDownloadServiceHandler:execute] Server URL from session data: " + server);
		logger.logDebug("[ENOVIFDownloadServiceHandler:execute] TEMP_DIR_NAME: " + tempDir);
		String docId = docAttributes.getID();
		String fileName = docAttributes.getFileName();
		String formatName = docAttributes.getFileFormat();

		logger.logDebug("[ENOVIFDownloadServiceHandler:execute] docId: " + docId + " fileName:" + fileName
				+ " formatName:" + formatName);
		// Redirected requests skip ticket lookup entirely and reuse the server URL and ticket sent
		// by the other servlet.
		if (sessionData.getIsReqRedirected()) {
			String mcsURL = "";
			logger.logDebug("[ENOVIFDownloadServiceHandler:execute] Handling download request which is redirected from other vueservlet.");
			String info = request.getServiceParams()[0];
			logger.logDebug("[ENOVIFDownloadServiceHandler:execute] MCS URL, FCS URL & Checkout Ticket received.");
			// For a redirected request the parameter holds, in order, the MCS URL, the FCS URL and
			// the checkout ticket. Only an exact three-part split fills mcsURL and ticketInfo.
			String[] redirectParts = ticketDelimiterPattern.split(info);
			// Any split other than exactly three parts leaves mcsURL empty and ticketInfo empty,
			// so the checkout helper logs and returns a null stream. A valid split rebuilds the
			// two-element ticket list that was written after the server URL.
			if (null != redirectParts && 3 == redirectParts.length) {
				mcsURL = redirectParts[0];
				ticketInfo.add(0, redirectParts[1]);
				ticketInfo.add(1, redirectParts[2]);
				logger.logDebug("[ENOVIFDownloadServiceHandler:execute] FCS URL :::: " + ticketInfo.get(0));
			}
			logger.logDebug("[ENOVIFDownloadServiceHandler:execute] ticket :::: <hidden>");
			logger.logDebug("[ENOVIFDownloadServiceHandler:execute] mcsURL: " + mcsURL);
			logger.logDebug("[ENOVIFDownloadServiceHandler:execute] _context: " + _context);
			// The first part, the originating server URL, becomes the server argument of the
			// checkout.
			response.setResponseObject(getFileInputStreamFromTicket(download, ticketInfo, tempDir, fileName, mcsURL));
		} else {
			// The returned map may replace docId, fileName and formatName; these resolved values
			// are the ones used for the checkout ticket below.
			HashMap docDetails = (HashMap) ENOVIFUtil.checkMinorMajorAndGetObjDetails(_context,docId,fileName, formatName);
			
			docId = (String) docDetails.get("docId");
			fileName = (String) docDetails.get("fileName");
			formatName = (String) docDetails.get("formatName");
			
			String mcsHost = "";
			String fcsHost = "";
			// This lookup takes the request's original format and file name, not the values
			// resolved just above.
			String fcsURL = ENOVIFUtil.getJVueServer(_context.getENOVIAContext(),
					docId,
					docAttributes.getFileFormat(), docAttributes.getFileName(), server);
			// Compare the FCS host against the MCS host to decide whether the
			// download has to be redirected to a remote vuelink
			try {
				// With no FCS URL, both hosts are set from the session server, so the hosts match
				// and the file is checked out locally.
				if (null == fcsURL) {
					logger.logDebug("[ENOVIFDownloadServiceHandler:execute] FCS URL from _util.getJVueServer is NULL.");
					fcsURL = server;
					mcsHost = fcsHost = new URL(fcsURL).getHost();
				} else {
					logger.logDebug("[ENOVIFDownloadServiceHandler:execute] FCS URL: " + fcsURL);
					fcsHost = new URL(fcsURL).getHost();
					mcsHost = new URL(server).getHost();
				}
			} catch (Exception e) {
				logger.logDebug("[ENOVIFDownloadServiceHandler:execute] Exception occured while obtaining host name from URL.");
				e.printStackTrace();
				logger.printStackTrace(e);
			}
			logger.logDebug("[ENOVIFDownloadServiceHandler:execute] Get Checkout ticket using URL: " + server);
			// The ticket is always requested from the session server URL, whatever host will
			// finally serve the file.
			List ticket = download.getCheckoutTicket(_context, new ENOCIFOID(docId), fileName, formatName, server);
			// A null ticket leaves the response with no object set.
			if (null == ticket) {
				logger.logDebug("[ENOVIFDownloadServiceHandler:execute] TicketInfoList is NULL.");
			} else {
				if (!fcsHost.equalsIgnoreCase(mcsHost)) {
					logger.logDebug("[ENOVIFDownloadServiceHandler:execute] MCS != FCS, redirecting the download request to remote vuelink.");
					String userName = request.getSessionData().getUserName();
					StringBuffer ticketString = new StringBuffer();
					String c3dServletURL = "";
					if (fcsURL.endsWith("/")) {
						c3dServletURL = fcsURL + "servlet/C3DControllerServlet";
					} else {
						c3dServletURL = fcsURL + "/servlet/C3DControllerServlet";
					}
					try {
						// Encoding keeps the user name valid in a query string, for example "a b"
						// becomes "a+b".
						String encodedUserName = URLEncoder.encode(userName, "UTF-8");
						logger.logDebug("[ENOVIFDownloadServiceHandler:execute] Encoded UserName: " + encodedUserName);
						c3dServletURL = c3dServletURL + "?" + "username" + "=" + encodedUserName;
					} catch (Exception e) {
						e.printStackTrace();
						logger.printStackTrace(e);
					}
					// Forwards this handler's log level so the remote servlet logs at the same
					// level.
					int logLevel = logger.getMessageLevel();
					c3dServletURL = c3dServletURL + "&" + "debugLogLevel" + "=" + logLevel;
					logger.logDebug("[ENOVIFDownloadServiceHandler:execute] Redirect URL: " + c3dServletURL);
					try {
						// Needs at least two ticket elements. A shorter list throws here and is
						// reported as CIF00003 with the original message.
						ticketString.append(server).append(ticketDelimiter).append((String) ticket.get(0))
								.append(ticketDelimiter).append((String) ticket.get(1));
						logger.logDebug("[ENOVIFDownloadServiceHandler:execute] File checkout ticket is prepared.");
						logger.logDebug("[ENOVIFDownloadServiceHandler:execute] File checkout serverURL is: " + server);
						DMSProperty prop = DMSUtil.constructRedirectURL(request.getQuery(), c3dServletURL, ticketString.toString());
						logger.logDebug("[ENOVIFDownloadServiceHandler:execute] Setting DMSProperty in response");
						response.setResponseObject(prop);
					} catch (Exception e1) {
						e1.printStackTrace();
						logger.printStackTrace(e1);
						throw new ENOCIFException("CIF00003", e1.getMessage());
					}
				} else {
					logger.logDebug("[ENOVIFDownloadServiceHandler:execute] MCS = FCS case, file to be downloaded is at MCS itself.");
					// Local case: the checkout uses the session server URL, which is the same
					// value used to fetch the ticket.
					response.setResponseObject(getFileInputStreamFromTicket(download, ticket, tempDir, fileName, server));
				}
			}
		}
		logger.logDebug("[ENOVIFDownloadServiceHandler:execute] Exiting.");
		return response;
	}

	/**
	 * Checks the ticket's file out into tempDir and opens it, returning null when the ticket,
	 * server or tempDir is null or empty. The checkout runs with a fresh ENOVIFContext that shares
	 * only the logger and resource bundle of this handler's context. Any failure, including a name
	 * outside tempDir, becomes CIF00011 carrying the original message. The caller owns the
	 * returned stream.
	 */
	private FileInputStream getFileInputStreamFromTicket(IENOCIFBOFile download, List<String> ticket, String tempDir,
			String fileName, String server) throws ENOCIFException {
		logger.logDebug("[ENOVIFDownloadServiceHandler:getFileInputStreamFromTicket] Calling new getFileInputStreamFromTicket");
		FileInputStream fis = null;
		IENOCIFContext ctx = new ENOVIFContext();
		ctx.setLogger(this._context.getLogger());
		ctx.setResourceBundle(this._context.getResourceBundle());
		try {
			if (null == ticket || (ticket.isEmpty()) || null == server || (server.isEmpty()) || null == tempDir
					|| (tempDir.isEmpty())) {
				logger.logDebug("[ENOVIFDownloadServiceHandler:getFileInputStreamFromTicket] Cannot checkout file as required inputs are either null or empty");
			} else {
				logger.logDebug("[ENOVIFDownloadServiceHandler:getFileInputStreamFromTicket] About to checkout file.");
				download.checkoutNew(ctx, ticket, "", server, tempDir);
				fis = new FileInputStream(resolveInDirectory(tempDir, fileName));
			}
		} catch (Exception e) {
			logger.printStackTrace(e);
			e.printStackTrace();
			throw new ENOCIFException("CIF00011", e.getMessage());
		}
		return fis;
	}

	/**
	 * Both paths are made canonical first, so ".." segments and symbolic links are resolved before
	 * the check. Path.startsWith compares whole name elements, so "/tmp/ab" does not count as
	 * inside "/tmp/a". For example, base "/tmp/x" with name "../y" resolves to "/tmp/y" and is
	 * rejected.
	 */
	private static File resolveInDirectory(String baseDir, String name) throws IOException {
		File base = new File(baseDir).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		if (!target.toPath().startsWith(base.toPath())) {
			throw new IOException("File name resolves outside of the temporary directory: " + name);
		}
		return target;
	}

}
