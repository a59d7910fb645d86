-- 归档记录：回调状态按 fbillid，或按 fbilltype 与 funiquekey 反写
CREATE TABLE IF NOT EXISTS t_aef_archive_log (
    fbillid BIGINT,
    fbilltype VARCHAR(100),
    funiquekey VARCHAR(255),
    fcallbackstatus VARCHAR(50),
    fcallbackfailreason VARCHAR(500)
);
