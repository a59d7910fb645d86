-- Stand-in for the host platform's entity tables: one table per entity, named after it, with a
-- column per property the plug-ins read or filter on. A reference column holds the referenced
-- row's id.
CREATE TABLE IF NOT EXISTS bos_org (id BIGINT PRIMARY KEY, number VARCHAR(100), name VARCHAR(200));
CREATE TABLE IF NOT EXISTS bd_accountbookstype (id BIGINT PRIMARY KEY, number VARCHAR(100), name VARCHAR(200));
CREATE TABLE IF NOT EXISTS bd_period (id BIGINT PRIMARY KEY, number VARCHAR(100), periodtype BIGINT);
CREATE TABLE IF NOT EXISTS gl_accountbook (id BIGINT PRIMARY KEY, number VARCHAR(100), name VARCHAR(200),
    org BIGINT, bookstype BIGINT, periodtype BIGINT, curperiod BIGINT);
CREATE TABLE IF NOT EXISTS bd_vouchertype (id BIGINT PRIMARY KEY, number VARCHAR(100), name VARCHAR(200));
CREATE TABLE IF NOT EXISTS gl_voucher (id BIGINT PRIMARY KEY, org BIGINT, booktype BIGINT, period BIGINT,
    billstatus VARCHAR(1), ispost VARCHAR(1), billno VARCHAR(100), vouchertype BIGINT);
