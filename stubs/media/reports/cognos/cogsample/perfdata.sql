-- Sample data script of the report package, run by its build.xml.
CREATE TABLE IF NOT EXISTS PERF_SAMPLES (SYSTEM_NAME VARCHAR(64), SAMPLE_TIME TIMESTAMP, RESPONSE_MS INTEGER);
