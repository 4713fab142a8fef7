-- Stand-in for the database host (for tests and trying the program here only; never part of the
-- program's jar): what the login and the logged-on users check read of Microsoft SQL Server, over
-- HSQLDB's own users and sessions. Run by stubs.jdbc.StandInDriver on the first S connection to a
-- host, in the same form as qsys2.sql. The stand-in's one database is the catalog master.
ALTER CATALOG PUBLIC RENAME TO MASTER;

CREATE SCHEMA DBO;

-- dbo for a user who holds HSQLDB's DBA role (the user who made the database), else the user's own name.
CREATE FUNCTION PUBLIC.USER_NAME() RETURNS VARCHAR(128)
  RETURN CASE WHEN EXISTS (SELECT 1 FROM INFORMATION_SCHEMA.APPLICABLE_ROLES WHERE ROLE_NAME = 'DBA') THEN 'dbo' ELSE CURRENT_USER END;

-- HSQLDB's sessions. SQL Server numbers user processes from 51: spid is the session id + 50, as
-- @@SPID (stubs.jdbc.SqlServerOracle). All sessions are in-process: of this machine and of java.
CREATE VIEW DBO.SYSPROCESSES AS
SELECT SESSION_ID + 50 AS SPID, CASE WHEN CURRENT_STATEMENT = '' THEN 'sleeping' ELSE 'runnable' END AS STATUS,
       'localhost' AS HOSTNAME, 'java' AS PROGRAM_NAME, USER_NAME AS LOGINAME
  FROM INFORMATION_SCHEMA.SYSTEM_SESSIONS;

GRANT EXECUTE ON FUNCTION PUBLIC.USER_NAME TO PUBLIC;
GRANT SELECT ON DBO.SYSPROCESSES TO PUBLIC;
