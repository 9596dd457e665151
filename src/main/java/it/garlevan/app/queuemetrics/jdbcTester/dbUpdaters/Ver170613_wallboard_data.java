/*
 * Seeds rt3_wallboards with one sample wallboard in the upgrade step from schema version 69 to 70,
 * after the step that creates that table. doUpdate flags itself as run, counts the rows, and
 * issues the INSERT only when the count is 0. Existing wallboards are therefore never overwritten,
 * and a table that already holds any row is left as it is. The display name stays "1704-WB" while
 * the numeric version moves on.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver170613_wallboard_data extends BasicUpdater {

        @Override
        public int getUpdatesOn() {

                return 69;
        }

        @Override
        public int getDbVersionAfter() {

                return 70;
        }

        public String getDbVersionAfterUpdate() {
                return "1704-WB";
        }

        @Override
        public String getDbVersionNameAfterUpdate() {

                return "1704-WB";
        }

        @Override
        public void doUpdate() {
                boHasRun = true;



  // only insert the sample wallboard when the table is still empty
  if(selectLt("Checking if no wallboards", "SELECT count(*) as C FROM rt3_wallboards").getI(0,0)==0) {
	  // Passing 0 for the AUTO_INCREMENT key makes MySQL assign the next counter value unless the
	  // NO_AUTO_VALUE_ON_ZERO mode is set; on the table as created by the previous step this is
	  // 16. The as_json text is escaped twice: Java's \\n becomes \n in the SQL, which MySQL
	  // stores as a newline, and \\\" becomes \", which is stored as a plain quote. Two pages,
	  // Calls and Agents, each span 8 columns: on row 0, widths 1+6+1 at columns 0, 1 and 7 fill
	  // 8, and row 1 holds one widget 8 wide and 2 high.
	  execSQL("Create sample wallboard", "INSERT INTO `rt3_wallboards` (`wallboard_id`, `title`, `description`, `seckey`, `as_json`, `is_public`, `sys_dt_creazione`, `sys_user_creazione`, `sys_dt_modifica`, `sys_user_modifica`, `sys_optilock`)\n"+
	  "VALUES\n" +
  	"\t(0, 'Sample Wallboard', '', '', '{\\n  \\\"wallboardId\\\" : 45,\\n  \\\"optilock\\\" : \\\"307503355\\\",\\n  \\\"wallboardName\\\" : \\\"Sample Wallboard\\\",\\n  \\\"comment\\\" : \\\"\\\",\\n  \\\"secKey\\\" : \\\"\\\",\\n  \\\"isPublic\\\" : 1,\\n  \\\"pages\\\" : [ {\\n    \\\"wiewId\\\" : \\\"\\\",\\n    \\\"name\\\" : \\\"Calls\\\",\\n    \\\"duration\\\" : 30,\\n    \\\"columns\\\" : 8,\\n    \\\"widgets\\\" : [ {\\n      \\\"wid\\\" : \\\"TC03.28926886\\\",\\n      \\\"pos\\\" : {\\n        \\\"row\\\" : 0,\\n        \\\"col\\\" : 1,\\n        \\\"width\\\" : 6,\\n        \\\"height\\\" : 1\\n      },\\n      \\\"type\\\" : \\\"TC03\\\",\\n      \\\"title\\\" : \\\"Live Queues\\\",\\n      \\\"cfg\\\" : { }\\n    }, {\\n      \\\"wid\\\" : \\\"TC02.74841479\\\",\\n      \\\"pos\\\" : {\\n        \\\"row\\\" : 1,\\n        \\\"col\\\" : 0,\\n        \\\"width\\\" : 8,\\n        \\\"height\\\" : 2\\n      },\\n      \\\"type\\\" : \\\"TC02\\\",\\n      \\\"title\\\" : \\\"Live Calls\\\",\\n      \\\"cfg\\\" : { }\\n    }, {\\n      \\\"wid\\\" : \\\"PC01.41739051\\\",\\n      \\\"pos\\\" : {\\n        \\\"row\\\" : 0,\\n        \\\"col\\\" : 0,\\n        \\\"width\\\" : 1,\\n        \\\"height\\\" : 1\\n      },\\n      \\\"type\\\" : \\\"PC01\\\",\\n      \\\"title\\\" : \\\"Waiting\\\",\\n      \\\"cfg\\\" : {\\n        \\\"alarm_yel\\\" : \\\"\\\",\\n        \\\"alarm_red\\\" : \\\"\\\",\\n        \\\"color\\\" : \\\"rgb(253, 95, 146)\\\"\\n      }\\n    }, {\\n      \\\"wid\\\" : \\\"PC04.86024462\\\",\\n      \\\"pos\\\" : {\\n        \\\"row\\\" : 0,\\n        \\\"col\\\" : 7,\\n        \\\"width\\\" : 1,\\n        \\\"height\\\" : 1\\n      },\\n      \\\"type\\\" : \\\"PC04\\\",\\n      \\\"title\\\" : \\\"Offered\\\",\\n      \\\"cfg\\\" : {\\n        \\\"alarm_yel\\\" : \\\"\\\",\\n        \\\"alarm_red\\\" : \\\"\\\",\\n        \\\"color\\\" : \\\"rgb(140, 233, 65)\\\"\\n      }\\n    } ]\\n  }, {\\n    \\\"wiewId\\\" : \\\"\\\",\\n    \\\"name\\\" : \\\"Agents\\\",\\n    \\\"duration\\\" : 30,\\n    \\\"columns\\\" : 8,\\n    \\\"widgets\\\" : [ {\\n      \\\"wid\\\" : \\\"TC03.74665447\\\",\\n      \\\"pos\\\" : {\\n        \\\"row\\\" : 0,\\n        \\\"col\\\" : 1,\\n        \\\"width\\\" : 6,\\n        \\\"height\\\" : 1\\n      },\\n      \\\"type\\\" : \\\"TC03\\\",\\n      \\\"title\\\" : \\\"Live Queues\\\",\\n      \\\"cfg\\\" : { }\\n    }, {\\n      \\\"wid\\\" : \\\"TC01.58805977\\\",\\n      \\\"pos\\\" : {\\n        \\\"row\\\" : 1,\\n        \\\"col\\\" : 0,\\n        \\\"width\\\" : 8,\\n        \\\"height\\\" : 2\\n      },\\n      \\\"type\\\" : \\\"TC01\\\",\\n      \\\"title\\\" : \\\"Live Agents\\\",\\n      \\\"cfg\\\" : { }\\n    }, {\\n      \\\"wid\\\" : \\\"PC06.7936064\\\",\\n      \\\"pos\\\" : {\\n        \\\"row\\\" : 0,\\n        \\\"col\\\" : 0,\\n        \\\"width\\\" : 1,\\n        \\\"height\\\" : 1\\n      },\\n      \\\"type\\\" : \\\"PC06\\\",\\n      \\\"title\\\" : \\\"N Agents On Call\\\",\\n      \\\"cfg\\\" : {\\n        \\\"alarm_yel\\\" : \\\"\\\",\\n        \\\"alarm_red\\\" : \\\"\\\",\\n        \\\"color\\\" : \\\"rgb(63, 166, 174)\\\"\\n      }\\n    }, {\\n      \\\"wid\\\" : \\\"PC09.56446261\\\",\\n      \\\"pos\\\" : {\\n        \\\"row\\\" : 0,\\n        \\\"col\\\" : 7,\\n        \\\"width\\\" : 1,\\n        \\\"height\\\" : 1\\n      },\\n      \\\"type\\\" : \\\"PC09\\\",\\n      \\\"title\\\" : \\\"Agents Ready\\\",\\n      \\\"cfg\\\" : { }\\n    } ]\\n  } ]\\n}', 1, '2017-06-13 11:22:03', 32, '2017-06-13 14:51:05', 32, 781198755)");

  }






        }

        @Override
        public void checkSanity() {
        }

        @Override
        public boolean isUpdateOk() {
                // Success is judged only by the inherited dbErrors flag, whether or not the INSERT
                // ran.
                return !this.dbErrors;
        }
}
