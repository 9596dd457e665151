<%-- Entry of the diagnostic pages: the database wizard. --%><% response.sendRedirect("../dbtest_Wizard.do"); %>
