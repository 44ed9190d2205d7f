CREATE TABLE aye (id INTEGER PRIMARY KEY, text TEXT NOT NULL, audio TEXT NOT NULL);
INSERT INTO aye VALUES (1, 'Verse 1', '1.wav');
INSERT INTO aye VALUES (2, 'Verse 2', '2.wav');
INSERT INTO aye VALUES (3, 'Verse 3', '3.wav');
INSERT INTO aye VALUES (4, 'Verse 4', 'null');
