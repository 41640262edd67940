-- Bundled schedule database of the app (asset mbta.db).
-- Build: sqlite3 src/main/assets/mbta.db < src/main/db/mbta.sql
-- Plain SQLite. No semicolon appears inside a comment or a string, so the text can be split
-- into statements at each semicolon.
--
-- Naming as the app's queries read it:
--   trips.service_id holds the trip id (matched with stop_times.trip_id, contains the day type,
--   ends with the train number), and trips.trip_id holds the service id (matched with
--   calendar.service_id and calendar_dates.service_id).
--   Stop ids are the station names (stop_id = stop_name).
--   calendar_dates has exactly three columns and holidays is (date, holiday_name), so column 4 of
--   calendar_dates LEFT JOIN holidays is the holiday name.
--   Dates are yyyyMMdd text, times are HH:mm:ss text (hours past 23 for trains after midnight).
--
-- Ids:
--   route    CR-Lowell, CR-Worcester, CR-Providence
--   trip     CR-<Weekday|Saturday|Sunday>-<Lowell|Worcester|Providence>-<train number>
--   service  <route id>-<Weekday|Saturday|Sunday>, for example CR-Lowell-Weekday
--   shape    <route id>-<Outbound|Inbound>
--   train    3xx Lowell, 5xx Worcester, 8xx Providence, odd outbound (direction 0, from Boston),
--            even inbound (direction 1, to Boston). x00-x49 Weekday, x50-x79 Saturday,
--            x80-x99 Sunday.

PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE routes (
    route_id TEXT PRIMARY KEY,
    route_name TEXT
);

CREATE TABLE stops (
    stop_id TEXT PRIMARY KEY,
    stop_name TEXT,
    stop_lat REAL,
    stop_long REAL,
    zone_id TEXT,
    wheelchair_boarding INTEGER
);

-- One row per station of a line, listed from the outer terminal toward Boston (inbound order).
-- minutes_from_boston is the running time from the Boston terminal, pickup_type 3 marks a flag
-- stop. Trips, stop times and shapes below are generated from this table.
CREATE TABLE route_stops (
    route_id TEXT,
    stop_id TEXT,
    minutes_from_boston INTEGER,
    pickup_type INTEGER
);

CREATE TABLE trips (
    route_id TEXT,
    service_id TEXT,
    trip_id TEXT,
    train_number INTEGER,
    direction_id INTEGER,
    shape_id TEXT
);

CREATE TABLE stop_times (
    route_id TEXT,
    trip_id TEXT,
    stop_id TEXT,
    arrival_time TEXT,
    departure_time TEXT,
    stop_sequence INTEGER,
    day TEXT,
    direction INTEGER,
    pickup_type INTEGER
);

CREATE TABLE calendar (
    service_id TEXT,
    start_date TEXT,
    end_date TEXT
);

CREATE TABLE calendar_dates (
    service_id TEXT,
    date TEXT,
    excpetion_type INTEGER
);

CREATE TABLE holidays (
    date TEXT,
    holiday_name TEXT
);

CREATE TABLE fares (
    origin_zone_id TEXT,
    destination_zone_id TEXT,
    fare_zone_id TEXT
);

CREATE TABLE zone_fares (
    zone_id TEXT PRIMARY KEY,
    ride_price_cents INTEGER,
    monthly_price_cents INTEGER
);

CREATE TABLE shapes (
    shape_id TEXT,
    lat REAL,
    long REAL,
    shape_pt_sequence INTEGER
);

-- ---------------------------------------------------------------------------------------------
-- Base rows
-- ---------------------------------------------------------------------------------------------

INSERT INTO routes VALUES
    ('CR-Lowell', 'Lowell Line'),
    ('CR-Worcester', 'Framingham/Worcester Line'),
    ('CR-Providence', 'Providence/Stoughton Line');

INSERT INTO stops VALUES
    ('North Station', 'North Station', 42.366417, -71.062326, '1A', 1),
    ('West Medford', 'West Medford', 42.421776, -71.132853, '1A', 0),
    ('Wedgemere', 'Wedgemere', 42.444948, -71.140169, '1', 1),
    ('Winchester Center', 'Winchester Center', 42.451088, -71.137830, '1', 1),
    ('Mishawum', 'Mishawum', 42.504402, -71.137618, '2', 0),
    ('Anderson/Woburn', 'Anderson/Woburn', 42.516987, -71.144475, '2', 1),
    ('Wilmington', 'Wilmington', 42.546624, -71.174334, '3', 1),
    ('North Billerica', 'North Billerica', 42.593248, -71.280995, '5', 1),
    ('Lowell', 'Lowell', 42.635350, -71.314543, '6', 1),
    ('South Station', 'South Station', 42.352271, -71.055242, '1A', 1),
    ('Back Bay', 'Back Bay', 42.347158, -71.075769, '1A', 1),
    ('Lansdowne', 'Lansdowne', 42.347581, -71.099974, '1A', 1),
    ('Newtonville', 'Newtonville', 42.351702, -71.205408, '1', 0),
    ('West Newton', 'West Newton', 42.347878, -71.230528, '2', 0),
    ('Auburndale', 'Auburndale', 42.345833, -71.250373, '2', 0),
    ('Wellesley Farms', 'Wellesley Farms', 42.323608, -71.272288, '3', 0),
    ('Wellesley Hills', 'Wellesley Hills', 42.310027, -71.277044, '3', 0),
    ('Wellesley Square', 'Wellesley Square', 42.297526, -71.294173, '4', 0),
    ('Natick Center', 'Natick Center', 42.285719, -71.347133, '4', 0),
    ('West Natick', 'West Natick', 42.283064, -71.391797, '5', 1),
    ('Framingham', 'Framingham', 42.276108, -71.420055, '6', 1),
    ('Ashland', 'Ashland', 42.261490, -71.482161, '7', 1),
    ('Southborough', 'Southborough', 42.267024, -71.524371, '8', 1),
    ('Westborough', 'Westborough', 42.269644, -71.647076, '9', 1),
    ('Grafton', 'Grafton', 42.246291, -71.684614, '9', 1),
    ('Worcester', 'Worcester', 42.261796, -71.793881, '10', 1),
    ('Ruggles', 'Ruggles', 42.336377, -71.088961, '1A', 1),
    ('Forest Hills', 'Forest Hills', 42.300713, -71.113943, '1A', 1),
    ('Hyde Park', 'Hyde Park', 42.255121, -71.125022, '1', 0),
    ('Readville', 'Readville', 42.238405, -71.133246, '2', 0),
    ('Route 128', 'Route 128', 42.209884, -71.147100, '2', 1),
    ('Canton Junction', 'Canton Junction', 42.163423, -71.152370, '3', 1),
    ('Sharon', 'Sharon', 42.124804, -71.183213, '4', 1),
    ('Mansfield', 'Mansfield', 42.032734, -71.219318, '6', 1),
    ('Attleboro', 'Attleboro', 41.940739, -71.285094, '7', 1),
    ('South Attleboro', 'South Attleboro', 41.897943, -71.354621, '7', 1),
    ('Providence', 'Providence', 41.829293, -71.413301, '8', 1);

INSERT INTO route_stops VALUES
    ('CR-Lowell', 'Lowell', 48, 0),
    ('CR-Lowell', 'North Billerica', 41, 0),
    ('CR-Lowell', 'Wilmington', 33, 0),
    ('CR-Lowell', 'Anderson/Woburn', 28, 0),
    ('CR-Lowell', 'Mishawum', 25, 3),
    ('CR-Lowell', 'Winchester Center', 19, 0),
    ('CR-Lowell', 'Wedgemere', 17, 0),
    ('CR-Lowell', 'West Medford', 12, 0),
    ('CR-Lowell', 'North Station', 0, 0),
    ('CR-Worcester', 'Worcester', 84, 0),
    ('CR-Worcester', 'Grafton', 72, 0),
    ('CR-Worcester', 'Westborough', 66, 0),
    ('CR-Worcester', 'Southborough', 58, 0),
    ('CR-Worcester', 'Ashland', 53, 0),
    ('CR-Worcester', 'Framingham', 47, 0),
    ('CR-Worcester', 'West Natick', 42, 0),
    ('CR-Worcester', 'Natick Center', 38, 0),
    ('CR-Worcester', 'Wellesley Square', 33, 0),
    ('CR-Worcester', 'Wellesley Hills', 30, 0),
    ('CR-Worcester', 'Wellesley Farms', 27, 3),
    ('CR-Worcester', 'Auburndale', 24, 3),
    ('CR-Worcester', 'West Newton', 21, 0),
    ('CR-Worcester', 'Newtonville', 18, 0),
    ('CR-Worcester', 'Lansdowne', 9, 0),
    ('CR-Worcester', 'Back Bay', 5, 0),
    ('CR-Worcester', 'South Station', 0, 0),
    ('CR-Providence', 'Providence', 67, 0),
    ('CR-Providence', 'South Attleboro', 57, 0),
    ('CR-Providence', 'Attleboro', 52, 0),
    ('CR-Providence', 'Mansfield', 44, 0),
    ('CR-Providence', 'Sharon', 35, 0),
    ('CR-Providence', 'Canton Junction', 30, 0),
    ('CR-Providence', 'Route 128', 26, 0),
    ('CR-Providence', 'Readville', 22, 0),
    ('CR-Providence', 'Hyde Park', 19, 3),
    ('CR-Providence', 'Forest Hills', 13, 0),
    ('CR-Providence', 'Ruggles', 8, 0),
    ('CR-Providence', 'Back Bay', 5, 0),
    ('CR-Providence', 'South Station', 0, 0);

-- Zone 1A and zones 1-10 (fare when a trip starts or ends in zone 1A), interzone fares for trips
-- that do not touch zone 1A. Prices in cents.
INSERT INTO zone_fares VALUES
    ('1A', 240, 9000),
    ('1', 650, 21400),
    ('2', 700, 23200),
    ('3', 775, 24800),
    ('4', 850, 26800),
    ('5', 925, 28100),
    ('6', 1000, 29900),
    ('7', 1050, 31500),
    ('8', 1125, 33000),
    ('9', 1200, 34800),
    ('10', 1250, 36300),
    ('Interzone 1', 290, 10200),
    ('Interzone 2', 335, 11700),
    ('Interzone 3', 380, 12900),
    ('Interzone 4', 425, 14500),
    ('Interzone 5', 470, 15900),
    ('Interzone 6', 515, 17600),
    ('Interzone 7', 565, 19200),
    ('Interzone 8', 610, 20400),
    ('Interzone 9', 655, 21800),
    ('Interzone 10', 700, 23500);

-- Holidays run Sunday service (calendar_dates rows are generated below).
INSERT INTO holidays VALUES
    ('20260101', 'New Year''s Day'),
    ('20260525', 'Memorial Day'),
    ('20260704', 'Independence Day'),
    ('20260907', 'Labor Day'),
    ('20261126', 'Thanksgiving Day'),
    ('20261225', 'Christmas Day'),
    ('20270101', 'New Year''s Day'),
    ('20270531', 'Memorial Day'),
    ('20270704', 'Independence Day'),
    ('20270705', 'Independence Day (observed)'),
    ('20270906', 'Labor Day'),
    ('20271125', 'Thanksgiving Day'),
    ('20271225', 'Christmas Day'),
    ('20280101', 'New Year''s Day'),
    ('20280529', 'Memorial Day'),
    ('20280704', 'Independence Day'),
    ('20280904', 'Labor Day'),
    ('20281123', 'Thanksgiving Day'),
    ('20281225', 'Christmas Day');

-- Service changes that are not holidays (1 = service added, 2 = service removed).
INSERT INTO calendar_dates VALUES
    ('CR-Worcester-Saturday', '20260314', 2),
    ('CR-Providence-Saturday', '20261024', 2),
    ('CR-Providence-Sunday', '20261025', 2),
    ('CR-Lowell-Weekday', '20261127', 2),
    ('CR-Lowell-Saturday', '20261127', 1),
    ('CR-Worcester-Saturday', '20270612', 2),
    ('CR-Worcester-Weekday', '20270612', 1),
    ('CR-Lowell-Saturday', '20280318', 2),
    ('CR-Providence-Weekday', '20280801', 2);

-- ---------------------------------------------------------------------------------------------
-- Generated rows: everything below is derived from the rows above.
-- ---------------------------------------------------------------------------------------------

-- Departures from the first station of each run: (route, day type, direction, first minute after
-- midnight, last minute, headway in minutes, train number base).
CREATE TEMP TABLE departures AS
WITH RECURSIVE
    patterns (route_id, line, day, direction_id, first_minute, last_minute, headway, train_base) AS (
        VALUES
            ('CR-Lowell', 'Lowell', 'Weekday', 0, 335, 1430, 70, 300),
            ('CR-Lowell', 'Lowell', 'Weekday', 1, 305, 1390, 70, 300),
            ('CR-Lowell', 'Lowell', 'Saturday', 0, 420, 1410, 150, 350),
            ('CR-Lowell', 'Lowell', 'Saturday', 1, 375, 1380, 150, 350),
            ('CR-Lowell', 'Lowell', 'Sunday', 0, 450, 1410, 180, 380),
            ('CR-Lowell', 'Lowell', 'Sunday', 1, 400, 1380, 180, 380),
            ('CR-Worcester', 'Worcester', 'Weekday', 0, 345, 1425, 80, 500),
            ('CR-Worcester', 'Worcester', 'Weekday', 1, 300, 1350, 80, 500),
            ('CR-Worcester', 'Worcester', 'Saturday', 0, 420, 1410, 160, 550),
            ('CR-Worcester', 'Worcester', 'Saturday', 1, 360, 1350, 160, 550),
            ('CR-Worcester', 'Worcester', 'Sunday', 0, 480, 1410, 200, 580),
            ('CR-Worcester', 'Worcester', 'Sunday', 1, 420, 1350, 200, 580),
            ('CR-Providence', 'Providence', 'Weekday', 0, 340, 1420, 60, 800),
            ('CR-Providence', 'Providence', 'Weekday', 1, 300, 1380, 60, 800),
            ('CR-Providence', 'Providence', 'Saturday', 0, 390, 1410, 120, 850),
            ('CR-Providence', 'Providence', 'Saturday', 1, 330, 1350, 120, 850),
            ('CR-Providence', 'Providence', 'Sunday', 0, 450, 1410, 150, 880),
            ('CR-Providence', 'Providence', 'Sunday', 1, 390, 1380, 150, 880)
    ),
    runs (route_id, line, day, direction_id, last_minute, headway, train_base, k, start_minute) AS (
        SELECT route_id, line, day, direction_id, last_minute, headway, train_base, 0, first_minute
        FROM patterns
        UNION ALL
        SELECT route_id, line, day, direction_id, last_minute, headway, train_base, k + 1, start_minute + headway
        FROM runs
        WHERE start_minute + headway <= last_minute
    )
SELECT route_id,
       day,
       direction_id,
       start_minute,
       train_base + 2 * k + (1 - direction_id) AS train_number,
       'CR-' || day || '-' || line || '-' || (train_base + 2 * k + (1 - direction_id)) AS trip_id
FROM runs;

-- Column names follow the app: service_id gets the trip id, trip_id gets the service id.
INSERT INTO trips (route_id, service_id, trip_id, train_number, direction_id, shape_id)
SELECT route_id,
       trip_id,
       route_id || '-' || day,
       train_number,
       direction_id,
       route_id || '-' || CASE direction_id WHEN 0 THEN 'Outbound' ELSE 'Inbound' END
FROM temp.departures
ORDER BY route_id, day, direction_id, start_minute;

-- Station order and running time of each station in each direction.
CREATE TEMP TABLE route_stop_order AS
SELECT rs.route_id,
       rs.stop_id,
       rs.pickup_type,
       0 AS direction_id,
       rs.minutes_from_boston AS offset_minutes,
       (SELECT COUNT(*) FROM route_stops r2
        WHERE r2.route_id = rs.route_id AND r2.minutes_from_boston <= rs.minutes_from_boston) AS stop_sequence
FROM route_stops rs
UNION ALL
SELECT rs.route_id,
       rs.stop_id,
       rs.pickup_type,
       1,
       (SELECT MAX(minutes_from_boston) FROM route_stops r2 WHERE r2.route_id = rs.route_id) - rs.minutes_from_boston,
       (SELECT COUNT(*) FROM route_stops r2
        WHERE r2.route_id = rs.route_id AND r2.minutes_from_boston >= rs.minutes_from_boston)
FROM route_stops rs;

INSERT INTO stop_times (route_id, trip_id, stop_id, arrival_time, departure_time, stop_sequence, day, direction, pickup_type)
SELECT d.route_id,
       d.trip_id,
       o.stop_id,
       printf('%02d:%02d:00', (d.start_minute + o.offset_minutes) / 60, (d.start_minute + o.offset_minutes) % 60),
       printf('%02d:%02d:00', (d.start_minute + o.offset_minutes) / 60, (d.start_minute + o.offset_minutes) % 60),
       o.stop_sequence,
       d.day,
       d.direction_id,
       o.pickup_type
FROM temp.departures d
JOIN temp.route_stop_order o ON o.route_id = d.route_id AND o.direction_id = d.direction_id
ORDER BY d.route_id, d.day, d.direction_id, d.start_minute, o.stop_sequence;

INSERT INTO shapes (shape_id, lat, long, shape_pt_sequence)
SELECT o.route_id || '-' || CASE o.direction_id WHEN 0 THEN 'Outbound' ELSE 'Inbound' END,
       s.stop_lat,
       s.stop_long,
       o.stop_sequence
FROM temp.route_stop_order o
JOIN stops s ON s.stop_id = o.stop_id
ORDER BY o.route_id, o.direction_id, o.stop_sequence;

INSERT INTO calendar (service_id, start_date, end_date)
SELECT DISTINCT trip_id, '20240101', '20301231' FROM trips ORDER BY trip_id;

-- On a holiday that is not a Sunday, each line's service of that day type is removed and its
-- Sunday service is added.
INSERT INTO calendar_dates (service_id, date, excpetion_type)
SELECT r.route_id || '-' || h.day, h.date, 2
FROM (SELECT date,
             CASE strftime('%w', substr(date, 1, 4) || '-' || substr(date, 5, 2) || '-' || substr(date, 7, 2))
                 WHEN '0' THEN 'Sunday' WHEN '6' THEN 'Saturday' ELSE 'Weekday' END AS day
      FROM holidays) h, routes r
WHERE h.day <> 'Sunday'
UNION ALL
SELECT r.route_id || '-Sunday', h.date, 1
FROM (SELECT date,
             CASE strftime('%w', substr(date, 1, 4) || '-' || substr(date, 5, 2) || '-' || substr(date, 7, 2))
                 WHEN '0' THEN 'Sunday' WHEN '6' THEN 'Saturday' ELSE 'Weekday' END AS day
      FROM holidays) h, routes r
WHERE h.day <> 'Sunday';

-- Every pair of zones: the farther zone when one end is in zone 1A, otherwise the interzone fare
-- for the number of zones travelled.
INSERT INTO fares (origin_zone_id, destination_zone_id, fare_zone_id)
SELECT o.zone_id,
       d.zone_id,
       CASE
           WHEN o.n = 0 AND d.n = 0 THEN '1A'
           WHEN o.n = 0 OR d.n = 0 THEN CAST(MAX(o.n, d.n) AS TEXT)
           ELSE 'Interzone ' || (ABS(o.n - d.n) + 1)
       END
FROM (SELECT zone_id, CASE zone_id WHEN '1A' THEN 0 ELSE CAST(zone_id AS INTEGER) END AS n
      FROM zone_fares WHERE zone_id NOT LIKE 'Interzone%') o,
     (SELECT zone_id, CASE zone_id WHEN '1A' THEN 0 ELSE CAST(zone_id AS INTEGER) END AS n
      FROM zone_fares WHERE zone_id NOT LIKE 'Interzone%') d;

DROP TABLE temp.departures;
DROP TABLE temp.route_stop_order;

CREATE INDEX stop_times_trip ON stop_times (trip_id, stop_sequence);
CREATE INDEX stop_times_stop ON stop_times (stop_id, trip_id);
CREATE INDEX trips_service ON trips (service_id);
CREATE INDEX route_stops_route ON route_stops (route_id);
CREATE INDEX route_stops_stop ON route_stops (stop_id);
CREATE INDEX calendar_service ON calendar (service_id);
CREATE INDEX calendar_dates_service ON calendar_dates (service_id, date);
CREATE INDEX holidays_date ON holidays (date);
CREATE INDEX shapes_shape ON shapes (shape_id, shape_pt_sequence);
